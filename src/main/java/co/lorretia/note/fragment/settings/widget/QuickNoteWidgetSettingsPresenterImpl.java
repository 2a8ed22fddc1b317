/*
 * Keeps each widget's selection of quick actions and its theme in AppConf, and rebuilds the
 * settings rows from those values. loadList counts how many actions are on while building the
 * eight rows. storeItemState uses that count to enforce the limit, then flips one stored flag and
 * reloads. isSelectChanged and isThemeChanged collect changes between pauses. updateAppWidget
 * refreshes the widget once if either flag is set, then clears both.
 */
package co.lorretia.note.fragment.settings.widget;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.utils.AppConf;

import com.selvotro.cropper.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

class QuickNoteWidgetSettingsPresenterImpl extends QuickNoteWidgetSettingsPresenter {

    /**
     * Icon resources in row order, from text to place reminder. They are chosen once in the
     * constructor, so they follow the app theme as it was at that moment.
     */
    private int[] icons;
    private int maxSelectedItems;
    /**
     * Number of enabled actions seen by the last loadList. storeItemState checks the limit against
     * this value, so it reflects the most recently finished build.
     */
    private int selectedItemsCount;

    private boolean isSelectChanged;
    private boolean isThemeChanged;
    private Disposable loadListDisposable;

    QuickNoteWidgetSettingsPresenterImpl(boolean isSmartScreen) {
        icons = getIcons();
        maxSelectedItems = isSmartScreen ? 4 : 6;
    }

    @Override
    void loadList() {
        // Cancels any build still in progress so only the newest list is delivered.
        if(loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        loadListDisposable = ObservableCompat.getAsync()
                .map(trigger -> {
                    List<SettingListItem> list = new ArrayList<>();
                    // Reset before counting, because every row passes its state through
                    // incrementCountAndReturnState.
                    selectedItemsCount = 0;
                    AppConf conf = AppConf.get();
                    QuickNoteWidgetSettingsView view = getViewOrNull();
                    // Without an attached view, the settings for widget id 0 are read.
                    int appWidgetId = view != null ? view.getAppWidgetId() : 0;

                    // Each row takes the icon at its own position, so the row order here must
                    // match the order in getLightIcons and getDarkIcons.
                    list.add(new SettingListItem(QuickNoteWidgetSettingsView.TEXT_ITEM, R.string.text_text_widget_item, 8)
                            .setState(incrementCountAndReturnState(conf.isNeedShowNoteWidgetItemText(appWidgetId)))
                            .setIco(icons[0]));

                    list.add(new SettingListItem(QuickNoteWidgetSettingsView.TODO_ITEM, R.string.text_todo_widget_item, 8)
                            .setState(incrementCountAndReturnState(conf.isNeedShowNoteWidgetItemTodo(appWidgetId)))
                            .setIco(icons[1]));

                    list.add(new SettingListItem(QuickNoteWidgetSettingsView.PHOTO_ITEM, R.string.text_photo_widget_item, 8)
                            .setState(incrementCountAndReturnState(conf.isNeedShowNoteWidgetItemCamera(appWidgetId)))
                            .setIco(icons[2]));

                    list.add(new SettingListItem(QuickNoteWidgetSettingsView.AUDIO_ITEM, R.string.text_audio_widget_item, 8)
                            .setState(incrementCountAndReturnState(conf.isNeedShowNoteWidgetItemAudio(appWidgetId)))
                            .setIco(icons[3]));

                    list.add(new SettingListItem(QuickNoteWidgetSettingsView.VIDEO_ITEM, R.string.text_video_widget_item, 8)
                            .setState(incrementCountAndReturnState(conf.isNeedShowNoteWidgetItemVideo(appWidgetId)))
                            .setIco(icons[4]));

                    list.add(new SettingListItem(QuickNoteWidgetSettingsView.PAINTER_ITEM, R.string.text_painter_widget_item, 8)
                            .setState(incrementCountAndReturnState(conf.isNeedShowNoteWidgetItemPainter(appWidgetId)))
                            .setIco(icons[5]));

                    list.add(new SettingListItem(QuickNoteWidgetSettingsView.TIME_REMINDER_ITEM, R.string.text_time_reminder_widget_item, 8)
                            .setState(incrementCountAndReturnState(conf.isNeedShowNoteWidgetItemTimeReminder(appWidgetId)))
                            .setIco(icons[6]));

                    list.add(new SettingListItem(QuickNoteWidgetSettingsView.PLACE_REMINDER_ITEM, R.string.text_place_reminder_widget_item, 8)
                            .setState(incrementCountAndReturnState(conf.isNeedShowNoteWidgetItemPlaceReminder(appWidgetId)))
                            .setIco(icons[7]));

                    return list;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> ifViewAttachedWithLockCheck(view ->  view.onListDataLoaded(list)));
    }

    /**
     * Counts true states while passing the value through unchanged; for example, three enabled
     * rows leave the count at 3.
     */
    private boolean incrementCountAndReturnState(boolean state) {
        if(state) {
            selectedItemsCount++;
        }
        return state;
    }

    private int[] getIcons() {
        // A dark app theme selects the light icon set; otherwise the dark set is used.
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
                R.drawable.ic_place_light_24px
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
        // Enabling is refused only when the count already equals the limit, and disabling always
        // passes. Example on a smart screen with limit 4 and four actions on: tapping an off row
        // sends true and shows the error, while tapping an on row sends false and turns that
        // action off.
        if(state && selectedItemsCount == maxSelectedItems) {
            ifViewAttachedWithLockCheck(view -> view.onMaxSelectedItemsError());
        } else {
            QuickNoteWidgetSettingsView view = getViewOrNull();
            // -1 marks the missing view; in that case nothing is stored and the method returns
            // before the reload below.
            int appWidgetId = view != null ? view.getAppWidgetId() : -1;
            if(appWidgetId == -1) return;

            AppConf conf = AppConf.get();

            switch (id) {
                case QuickNoteWidgetSettingsView.TEXT_ITEM:
                    // Each case flips the stored flag instead of writing the state argument.
                    conf.setShowNoteWidgetItemText(appWidgetId, !conf.isNeedShowNoteWidgetItemText(appWidgetId));
                    break;
                case QuickNoteWidgetSettingsView.TODO_ITEM:
                    conf.setShowNoteWidgetItemTodo(appWidgetId, !conf.isNeedShowNoteWidgetItemTodo(appWidgetId));
                    break;
                case QuickNoteWidgetSettingsView.PHOTO_ITEM:
                    conf.setShowNoteWidgetItemCamera(appWidgetId, !conf.isNeedShowNoteWidgetItemCamera(appWidgetId));
                    break;
                case QuickNoteWidgetSettingsView.AUDIO_ITEM:
                    conf.setShowNoteWidgetItemAudio(appWidgetId, !conf.isNeedShowNoteWidgetItemAudio(appWidgetId));
                    break;
                case QuickNoteWidgetSettingsView.VIDEO_ITEM:
                    conf.setShowNoteWidgetItemVideo(appWidgetId, !conf.isNeedShowNoteWidgetItemVideo(appWidgetId));
                    break;
                case QuickNoteWidgetSettingsView.PAINTER_ITEM:
                    conf.setShowNoteWidgetItemPainter(appWidgetId, !conf.isNeedShowNoteWidgetItemPainter(appWidgetId));
                    break;
                case QuickNoteWidgetSettingsView.TIME_REMINDER_ITEM:
                    conf.setShowNoteWidgetItemTimeReminder(appWidgetId, !conf.isNeedShowNoteWidgetItemTimeReminder(appWidgetId));
                    break;
                case QuickNoteWidgetSettingsView.PLACE_REMINDER_ITEM:
                    conf.setShowNoteWidgetItemPlaceReminder(appWidgetId, !conf.isNeedShowNoteWidgetItemPlaceReminder(appWidgetId));
                    break;
            }

            // Any toggle that passes the limit check marks the widget for an update on the next
            // onPause.
            isSelectChanged = true;
        }

        // Reloads in both branches, so the rows and the selected count are rebuilt even after a
        // refused toggle.
        ifViewAttachedWithLockCheck(view -> {
            loadList();
        });
    }

    @Override
    boolean isWidgetSelectItemsChanged() {
        return isSelectChanged;
    }

    @Override
    void updateAppWidget() {
        ifViewAttachedWithLockCheck(view -> {
            // One update covers every toggle and theme flip since the last pause. Both flags are
            // cleared whether or not an update ran.
            if(isWidgetSelectItemsChanged() || isThemeChanged()) {
                WidgetUpdater.Companion.updateQuickWidget(view.getAppWidgetId());
            }

            isSelectChanged = false;
            isThemeChanged = false;
        });
    }

    @Override
    boolean isDarkThemeActived() {
        QuickNoteWidgetSettingsView view = getViewOrNull();
        // Falls back to widget id 0 without a view. The stored widget theme is read together with
        // the app's current dark-theme state.
        int appWidgetId = view != null ? view.getAppWidgetId() : 0;

        return AppConf.get().isWidgetDarkTheme(appWidgetId, ThemeUtils.isDarkTheme());
    }

    @Override
    void invertWidgetTheme() {
        // Writes the inverse of the current widget theme only while a view is attached.
        ifViewAttachedWithLockCheck(view -> {
            int appWidgetId = view.getAppWidgetId();
            AppConf.get().setWidgetDarkTheme(appWidgetId, !isDarkThemeActived());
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
        // Cancels a build still in progress so its rows are not delivered after detaching.
        if(loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
