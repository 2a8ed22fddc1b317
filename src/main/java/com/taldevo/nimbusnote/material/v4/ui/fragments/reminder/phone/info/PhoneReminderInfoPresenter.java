package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.info;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Contract for loading and deleting the phone reminder of the view's note.
 */
abstract class PhoneReminderInfoPresenter extends BasePanelPresenter<PhoneReminderInfoView> {

    abstract void loadDataFromReminder();
    abstract void deleteReminder();

    abstract String getReminderLabel();

}
