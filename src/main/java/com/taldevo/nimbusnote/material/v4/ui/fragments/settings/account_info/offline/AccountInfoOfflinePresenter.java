package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.offline;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Contract for the offline account screen: building the list and the resume-time selection event.
 */
public abstract class AccountInfoOfflinePresenter extends BasePanelPresenter<AccountInfoOfflineView> {
	abstract void loadList();
	abstract void onPostResumeTrigger();
}
