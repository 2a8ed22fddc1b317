package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.interface_;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Operations the interface settings screen calls: loading its rows, flipping stored settings and
 * reporting a resume.
 */
public abstract class InterfaceSettingsPresenter extends BasePanelPresenter<InterfaceSettingsView> {

    /* ────────────────────────  User Actions ──────────────────────── */

    abstract void loadList();

    abstract void invertCirclePreviewStateInListOption();
    abstract void invertNotesFavoritesBarState();
    abstract void setShowTagsStateInListOption();
    abstract void onPostResumeTrigger();
}
