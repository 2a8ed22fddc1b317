/*
 * Keeps, per widget, which of eight quick-note action rows are shown and which theme is used,
 * storing both in AppConf with a cap of 4 or 6 enabled rows. loadList rebuilds the rows from
 * AppConf and recounts the enabled ones into selectedItemsCount. storeItemState uses that count to
 * refuse turning on a row once the cap is reached. Each accepted toggle or theme inversion only
 * sets a change flag. updateAppWidget, called by the view on pause, refreshes the widget once if
 * either flag is set and then clears both.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.widget;

import android.support.annotation.NonNull;

import co.lorretia.nimbusnote.widgets.updates.WidgetUpdator;

import com.bvblogic.nimbusnote.R;
import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.SettingListItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

class QuickNoteWidgetSettingsPresenterImpl extends QuickNoteWidgetSettingsPresenter {

    /**
     * Held so that a new loadList or detachView can cancel a build still in flight.
     */
    private Disposable loadListDisposable;
    /**
     * Chosen once at construction from the app theme: a dark app theme gets the light icon set.
     * Index i belongs to row id 101 + i.
     */
    private int[] icons = getIcons();
    /**
     * Only as fresh as the latest loadList; each accepted toggle triggers a reload to bring it up
     * to date.
     */
    private int selectedItemsCount;
    /**
     * Always overwritten by the constructor.
     */
    private int maxSelectedItems = 4;
    /**
     * Set by accepted toggles and cleared by updateAppWidget.
     */
    private boolean isSelectChanged;
    private boolean isThemeChanged;

    QuickNoteWidgetSettingsPresenterImpl(boolean isSmartphone) {
        maxSelectedItems = isSmartphone ? 4 : 6;
    }

    @Override
    void loadList() {
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        // The count is reset and rebuilt inside the mapping step. The finished list is handed to
        // the view on the main thread through observeOn.
        loadListDisposable = ObservableCompat.getAsync()
                .map(integer -> {
                    List<SettingListItem> list = new ArrayList<>();
                    selectedItemsCount = 0;
                    AppConf appConf = AppConf.get();

                    // With no attached view the rows are read for widget id 0.
                    int appWidgetId = 0;
                    QuickNoteWidgetSettingsView view = getViewOrNull();
                    if (view != null) {
                        appWidgetId = view.getAppWidgetId();
                    }

                    list.add(new SettingListItem(101, R.string.text_text_widget_item, 8).setState(incrementCountAndReturnState(appConf.isNeedShowNoteWidgetItemText(appWidgetId)))
                            .setIco(icons[0]));

                    list.add(new SettingListItem(102, R.string.text_todo_widget_item, 8).setState(incrementCountAndReturnState(appConf.isNeedShowNoteWidgetItemTodo(appWidgetId)))
                            .setIco(icons[1]));

                    list.add(new SettingListItem(103, R.string.text_photo_widget_item, 8).setState(incrementCountAndReturnState(appConf.isNeedShowNoteWidgetItemCamera(appWidgetId)))
                            .setIco(icons[2]));

                    list.add(new SettingListItem(104, R.string.text_audio_widget_item, 8).setState(incrementCountAndReturnState(appConf.isNeedShowNoteWidgetItemAudio(appWidgetId)))
                            .setIco(icons[3]));

                    list.add(new SettingListItem(105, R.string.text_video_widget_item, 8).setState(incrementCountAndReturnState(appConf.isNeedShowNoteWidgetItemVideo(appWidgetId)))
                            .setIco(icons[4]));

                    list.add(new SettingListItem(106, R.string.text_painter_widget_item, 8).setState(incrementCountAndReturnState(appConf.isNeedShowNoteWidgetItemPainter(appWidgetId)))
                            .setIco(icons[5]));

                    list.add(new SettingListItem(107, R.string.text_time_reminder_widget_item, 8).setState(incrementCountAndReturnState(appConf.isNeedShowNoteWidgetItemTimeReminder(appWidgetId)))
                            .setIco(icons[6]));

                    list.add(new SettingListItem(108, R.string.text_place_reminder_widget_item, 8).setState(incrementCountAndReturnState(appConf.isNeedShowNoteWidgetItemPlaceReminder(appWidgetId)))
                            .setIco(icons[7]));
                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> ifViewAttachedWithLockCheck(view -> view.onListDataLoaded(list)));
    }

    /**
     * Returns its argument unchanged and counts it only when it is true.
     */
    private boolean incrementCountAndReturnState(boolean needShowNoteWidgetItemText) {
        if (needShowNoteWidgetItemText) {
            selectedItemsCount++;
        }
        return needShowNoteWidgetItemText;
    }


    private int[] getIcons() {
        return ThemeUtils.isDarkTheme() ? getLightIcons() : getDarkIcons();
    }

    private int[] getLightIcons() {
        return new int[]{
                R.drawable.ic_text_ligth_24px,
                R.drawable.ic_todo_light_24px,
                R.drawable.ic_camera_light_24px,
                R.drawable.ic_audio_light_24px,
                R.drawable.ic_video_light_24px,
                R.drawable.ic_brush_light_24px,
                R.drawable.ic_time_light_24px,
                R.drawable.ic_place_light_24px,
        };
    }

    private int[] getDarkIcons() {
        return new int[]{
                R.drawable.ic_text_dark_24px,
                R.drawable.ic_todo_dark_24px,
                R.drawable.ic_camera_dark_24px,
                R.drawable.ic_audio_dark_24px,
                R.drawable.ic_video_dark_24px,
                R.drawable.ic_brush_24px,
                R.drawable.ic_time_dark_24px,
                R.drawable.ic_place_dark_24px_widget
        };
    }

    @Override
    void storeItemState(int id, boolean state) {
        // Refuses only a request to turn a row on while the count equals the cap, for example a
        // cap of 4 with four rows on and an off row tapped. The reload redraws the list from
        // AppConf, so the tapped row shows unchecked again. Turning a row off passes this check.
        if (state && selectedItemsCount == maxSelectedItems) {
            ifViewAttachedWithLockCheck(QuickNoteWidgetSettingsView::onMaxSelectedItemsError);
            ifViewAttachedWithLockCheck(view -> loadList());
            return;
        }

        // -1 marks a missing view, in which case the method stores nothing.
        int appWidgetId = -1;
        QuickNoteWidgetSettingsView widgetView = getViewOrNull();
        if (widgetView != null) {
            appWidgetId = widgetView.getAppWidgetId();
        }

        if (appWidgetId == -1) {
            return;
        }

        AppConf appConf = AppConf.get();

        // The switch flips the value stored in AppConf rather than writing the state argument. An
        // id outside 101–108 changes nothing, but the method still sets the flag and reloads.
        switch (id) {
            case 101:
                appConf.setShowNoteWidgetItemText(appWidgetId, !appConf.isNeedShowNoteWidgetItemText(appWidgetId));
                break;
            case 102:
                appConf.setShowNoteWidgetItemTodo(appWidgetId, !appConf.isNeedShowNoteWidgetItemTodo(appWidgetId));
                break;
            case 103:
                appConf.setShowNoteWidgetItemCamera(appWidgetId, !appConf.isNeedShowNoteWidgetItemCamera(appWidgetId));
                break;
            case 104:
                appConf.setShowNoteWidgetItemAudio(appWidgetId, !appConf.isNeedShowNoteWidgetItemAudio(appWidgetId));
                break;
            case 105:
                appConf.setShowNoteWidgetItemVideo(appWidgetId, !appConf.isNeedShowNoteWidgetItemVideo(appWidgetId));
                break;
            case 106:
                appConf.setShowNoteWidgetItemPainter(appWidgetId, !appConf.isNeedShowNoteWidgetItemPainter(appWidgetId));
                break;
            case 107:
                appConf.setShowNoteWidgetItemTimeReminder(appWidgetId, !appConf.isNeedShowNoteWidgetItemTimeReminder(appWidgetId));
                break;
            case 108:
                appConf.setShowNoteWidgetItemPlaceReminder(appWidgetId, !appConf.isNeedShowNoteWidgetItemPlaceReminder(appWidgetId));
                break;
        }

        isSelectChanged = true;

        // Reloading refreshes both the rows and selectedItemsCount before the next tap is checked.
        ifViewAttachedWithLockCheck(view -> loadList());
    }

    @Override
    boolean isWidgetSelectItemsChanged() {
        return isSelectChanged;
    }

    @Override
    void updateAppWidget() {
        // Runs only with an attached view; if none is attached, both flags survive for a later
        // call.
        ifViewAttachedWithLockCheck(new MvpBasePresenter.ViewAction<QuickNoteWidgetSettingsView>() {
            @Override
            public void run(@NonNull QuickNoteWidgetSettingsView view) {
                // At most one widget refresh happens per call, however many changes were made.
                if (isWidgetSelectItemsChanged() || isThemeChanged()) {
                    int appWidgetId = view.getAppWidgetId();
                    WidgetUpdator.Companion.updateQuickWidget(appWidgetId);
                }

                // The flags are cleared even when nothing was refreshed, ready for the next round
                // of edits.
                isSelectChanged = false;
                isThemeChanged = false;
            }
        });
    }

    @Override
    boolean isDarkThemeActived() {
        int appWidgetId = 0;
        QuickNoteWidgetSettingsView view = getViewOrNull();
        if (view != null) {
            appWidgetId = view.getAppWidgetId();
        }
        // The app's own dark-theme flag is passed to AppConf along with the widget id.
        return AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme());
    }

    @Override
    void invertWidgetTheme() {
        ifViewAttachedWithLockCheck(view -> {
            int appWidgetId = view.getAppWidgetId();
            AppConf appConf = AppConf.get();
            // isDarkThemeActived reads the stored value before this write, so the stored theme
            // flips from its current value.
            appConf.setWidgetDarkTheme(appWidgetId, !isDarkThemeActived());
        });
        isThemeChanged = true;
    }

    @Override
    int getMaxSelectedItemsCount() {
        return maxSelectedItems;
    }

    private boolean isThemeChanged() {
        return isThemeChanged;
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Disposing the unfinished list build stops it from emitting after detach.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
