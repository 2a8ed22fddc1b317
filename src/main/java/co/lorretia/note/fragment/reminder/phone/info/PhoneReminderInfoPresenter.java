/*
 * Declares what the phone reminder details screen asks of its presenter: load, delete and read the
 * label.
 */
package co.lorretia.note.fragment.reminder.phone.info;

import co.lorretia.note.fragment.BasePanelPresenter;

abstract class PhoneReminderInfoPresenter extends BasePanelPresenter<PhoneReminderInfoView> {

    abstract void loadDataFromReminder();
    abstract void deleteReminder();

    abstract String getReminderLabel();

}
