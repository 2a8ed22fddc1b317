package co.lorretia.note.fragment.settings.account_info;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * The account screen's rows (login, account type, limits, traffic) and its actions.
 */
public abstract class AccountInfoPresenter extends BasePanelPresenter<AccountInfoView> {

    abstract void loadList();

    abstract void onPostResumeTrigger();

    abstract void copyEmailForSendingNotes();

    /**
     * Tells every screen that shows the premium state to read it again.
     */
    abstract void invalidatePremiumState();
}
