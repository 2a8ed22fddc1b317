/*
 * Declares the package-private operations the editor settings fragment calls: list loading, the
 * resume hook, image quality lookup and update, and the scale, default tags, autosave and
 * open-after-share toggles.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.editor;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

public abstract class EditorSettingsPresenter extends BasePanelPresenter<EditorSettingsView> {

    abstract void changeDefaultTagsState();

    abstract void invertAutosaveStateOption();

    abstract void invertOpenAppStateAfterShared();

    abstract void changeScaleImagesState(boolean state);

    abstract void loadList();

    abstract int getImageQualityIndex();

    abstract void onPostResumeTrigger();

    abstract void setImageQuality(int which);
}
