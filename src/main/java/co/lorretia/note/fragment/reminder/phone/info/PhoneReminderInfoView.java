/*
 * Callbacks the phone reminder details presenter uses to read the note id and refresh the screen.
 */
package co.lorretia.note.fragment.reminder.phone.info;

import co.lorretia.core.mvp.BaseView;

public interface PhoneReminderInfoView extends BaseView{

    String getCurrentNoteId();

    void updatePhoneLineTextView();

    void onReminderDeleted();

}
