package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.synchronization;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Operations the sync settings fragment drives; all are package-private.
 */
public abstract class SyncSettingsPresenter extends BasePanelPresenter<SyncSettingsView> {
    abstract void loadList();

    abstract void onPostResumeTrigger();

    abstract void invertWifiOnlyStateOption();

    abstract void setHeaderSyncTypeStateOption(boolean isHeaderSyncTypeEnable);
}
