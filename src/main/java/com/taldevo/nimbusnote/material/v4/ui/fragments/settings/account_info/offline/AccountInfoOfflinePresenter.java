/*
 * Contract for the offline account screen: loadList is called from loadContentData and activity
 * results, and onPostResumeTrigger from onResume.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.offline;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class AccountInfoOfflinePresenter extends BasePanelPresenter<AccountInfoOfflineView> {
	abstract void loadList();
	abstract void onPostResumeTrigger();
}
