/*
 * The fragment's presenter operations: building the list, resume handling, copying the sharing
 * email and refreshing premium state, all package-private.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.account_info.online;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

public abstract class AccountInfoOnlinePresenter extends BasePanelPresenter<AccountInfoOnlineView> {
    abstract void loadList();

    abstract void onPostResumeTrigger();

    abstract void copyEmailForSendingNotes();

    abstract void invalidatePremiumState();
}
