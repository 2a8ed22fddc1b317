package co.lorretia.note.fragment.reminder.phone.keyboard;

import co.lorretia.core.mvp.BaseView;

import java.util.List;

public interface PhoneReminderKeyboardView extends BaseView {
    String getCurrentNoteId();

    void updatePhoneLineView();

    /**
     * Both secret-mode callbacks come after the typed line was cleared, so leaving the screen does
     * not save it.
     */
    void onSecretModeUnlocked();

    void onSecretModeLocked();

    void showChooseContactView(List<String> phoneNumbers);

    void onReminderUpdated();
}
