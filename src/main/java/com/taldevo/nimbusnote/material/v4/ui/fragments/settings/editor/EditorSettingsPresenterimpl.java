/*
 * Builds the editor settings items from values held in AppConf and ImageQualityUtil, and writes
 * changes straight back to them. loadList cancels any earlier build, assembles the items inside an
 * Rx map step and hands them to the view through ifViewAttachedWithLockCheck. Image quality is
 * stored as a compression level in steps of 20 and converted to and from a dialog index.
 * detachView cancels a pending build.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.editor;

import ablack13.blackhole_core.bus.Bus;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.material.v4.utils.audio.ImageQualityUtil;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.SettingListItem;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class EditorSettingsPresenterimpl
        extends EditorSettingsPresenter {

    /**
     * Kept so a new load or detachView can cancel the previous subscription.
     */
    private Disposable loadListDisposable;

    @Override
    void loadList() {
        // Disposing first means only the most recent build reaches the view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }

        // No scheduler is applied, so the map and subscribe run on the calling thread.
        loadListDisposable = Observable.just(true)
                .map((aBoolean) -> {
                    List<SettingListItem> items = new ArrayList<>();

                    items.add(new SettingListItem(
                            EditorSettingsView.IMAGE_QUALITY,
                            R.string.text_image_quality,
                            2)
                            .setSubTextResId(R.string.image_quality_subtext));

                    // The scale option is listed only when AppConf reports a tablet; otherwise the
                    // list has four items.
                    if (isScaleImagesOptionsAvailable()) {
                        items.add(new SettingListItem(
                                EditorSettingsView.SCALE_IMAGES,
                                R.string.scale_image,
                                4)
                                .setSubTextResId(R.string.scale_image_subtext)
                                .setState(isScaleImagesInEditor()));
                    }

                    items.add(new SettingListItem(
                            EditorSettingsView.DEFAULT_TAGS,
                            R.string.default_tags,
                            4)
                            .setSubTextResId(R.string.default_tags_subtext)
                            .setState(isDefaultTagsEnabled()));

                    items.add(new SettingListItem(
                            EditorSettingsView.AUTOSAVE,
                            R.string.autosave,
                            4)
                            .setSubTextResId(R.string.autosave_subtext)
                            .setState(isAutosaveEnabled()));

                    // This item gets no subtext, unlike the others.
                    items.add(new SettingListItem(
                            EditorSettingsView.OPEN_APP_AFTER_SHARED,
                            R.string.open_app_after_shared,
                            12)
                            .setState(isOpenAppAfterShared()));

                    return items;
                })
                .subscribe((items) -> ifViewAttachedWithLockCheck(
                        view -> view.onListDataLoaded(items)));
    }

    @Override
    public int getImageQualityIndex() {
        int qualityValue = getImageQualityValueFromPreferences();

        // Multiples of 20 map to level / 20 - 1, so 60 gives 2 and 100 gives 4; 50 leaves
        // remainder 10 and gives 3, and a stored 0 gives -1.
        if (qualityValue % 20 > 0) {
            //values that are not a multiple of 20 map to index 3
            qualityValue = 3;
        } else {
            qualityValue = qualityValue / 20 - 1;
        }
        return qualityValue;
    }

    @Override
    void changeScaleImagesState(boolean state) {
        // Unlike the other toggles, the state comes from the caller and is written as given.
        AppConf.get().setEditorScaleImagesEnabled(state);
    }

    @Override
    void changeDefaultTagsState() {
        // Read-then-write flip of the stored flag; two quick calls restore the original value.
        boolean isDefaultTagsEnabled = AppConf.get().isNeedToAddDefaultTagsForNewNote();
        AppConf.get().setAddDefaultTagsForNewNote(!isDefaultTagsEnabled);
    }

    @Override
    void invertAutosaveStateOption() {
        boolean autosave = AppConf.get().isNeedAutosaveInEditor();
        // Same inversion as the default tags toggle, applied to autosave.
        AppConf.get().setEditorAutosaveEnabled(!autosave);
    }

    @Override
    void invertOpenAppStateAfterShared() {
        boolean openAppState = isOpenAppAfterShared();
        AppConf.get().setOpenAppAfterSharedInEditor(!openAppState);
    }

    private int getImageQualityValueFromPreferences() {
        return ImageQualityUtil.getCompressedLevel();
    }

    private boolean isScaleImagesOptionsAvailable() {
        return AppConf.get().isTablet();
    }

    private static boolean isScaleImagesInEditor() {
        return AppConf.get().isEditorScaleImagesEnabled();
    }

    private static boolean isDefaultTagsEnabled() {
        return AppConf.get().isNeedToAddDefaultTagsForNewNote();
    }

    private static boolean isAutosaveEnabled() {
        return AppConf.get().isNeedAutosaveInEditor();
    }

    private static boolean isOpenAppAfterShared() {
        return AppConf.get().isOpenAppAfterSharedInEditor();
    }

    @Override
    void onPostResumeTrigger() {
        // Posts on the shared Bus a selection change event with id "3" marked as selected in the
        // list.
        Bus.post(new SelectionViewHolder.SelectionSupport.OnSelectionItemChangeEvent(
                new SelectionViewHolder.SelectionInfo() {
                    @Override
                    public String getSelectionId() {
                        return String.valueOf(3);
                    }

                    @Override
                    public boolean isSelectInList() {
                        return true;
                    }
                }));
    }

    @Override
    void setImageQuality(int which) {
        // Inverse of getImageQualityIndex for indices 0 to 4: index 2 stores (2 + 1) * 20 = 60,
        // then loadList runs again through ifViewAttachedWithLockCheck.
        ImageQualityUtil.setCompressedLevel((which + 1) * 20);
        ifViewAttachedWithLockCheck(v -> this.loadList());
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Cancels a build that has not finished so it cannot deliver to a detached view.
        if (loadListDisposable != null && !loadListDisposable.isDisposed()) {
            loadListDisposable.dispose();
        }
    }
}
