/*
 * Callbacks the keyboard presenter uses: the current note id, phone line redraws, contact number
 * choices and update results.
 */
package co.lorretia.note.fragment.reminder.phone.keyboard;

import co.lorretia.core.mvp.BaseView;

import java.util.List;

public interface PhoneReminderKeyboardView extends BaseView {
    String getCurrentNoteId();

    void updatePhoneLineView();

    void showChooseContactView(List<String> phoneNumbers);

    void onReminderUpdated();
}
