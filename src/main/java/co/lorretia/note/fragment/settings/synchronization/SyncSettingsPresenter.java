/*
 * Declares the sync settings panel's presenter operations, bound to SyncSettingsView through
 * BasePanelPresenter.
 */
package co.lorretia.note.fragment.settings.synchronization;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * Operations the sync settings fragment drives; all are package-private.
 */
public abstract class SyncSettingsPresenter extends BasePanelPresenter<SyncSettingsView> {

    abstract void loadList();

    abstract void onPostResumeTrigger();

    abstract void invertWifiOnlyStateOption();

    abstract void invertAutoSyncStateOption();

    /**
     * Sets the header sync-type option from an explicit flag rather than inverting it.
     */
    abstract void setHeaderSyncTypeStateOption(boolean isHeaderSyncTypeEnable);
}
