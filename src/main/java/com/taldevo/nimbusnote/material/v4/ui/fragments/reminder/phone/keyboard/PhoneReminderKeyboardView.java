/*
 * View contract for the phone-reminder keyboard screen: it supplies the note id and receives
 * contact-number choices, number-line refreshes, reminder updates and secret-mode lock changes.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.keyboard;

import ablack13.blackhole_core.mvp.BaseView;

import java.util.List;

public interface PhoneReminderKeyboardView extends BaseView {
    String getCurrentNoteId();

    void showChooseContactView(List<String> phoneNumbers);

    void updatePhoneLineView();

    void onReminderUpdated();

    void onSecretModeUnlocked();

    void onSecretModeLocked();
}
