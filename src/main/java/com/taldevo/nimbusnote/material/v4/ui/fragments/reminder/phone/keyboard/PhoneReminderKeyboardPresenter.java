/*
 * Operations the keypad screen calls on its presenter: editing the number buffer, importing a
 * number from a picked contact, loading the stored number, and saving it when changed.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.keyboard;

import android.content.Intent;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

public abstract class PhoneReminderKeyboardPresenter extends BasePanelPresenter<PhoneReminderKeyboardView> {

    abstract void handlePhoneNumberFromContacts(Intent data);

    abstract void addToPhoneLine(CharSequence symbol);

    abstract void setPhoneLine(String phoneLine);

    abstract void loadPhoneLineFromReminder();

    abstract String getPhoneLine();

    abstract void clearPhoneLine();

    abstract void removeLastSymbol();

    abstract void addPlusToPhoneLine();

    abstract boolean isReminderChanged();

    abstract void updateReminder();

}
