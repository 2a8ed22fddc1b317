/*
 * Declares what a presenter for the phone reminder keyboard panel must do: build and edit a phone
 * number line, take a number from a contacts result, and save it to the reminder when it has
 * changed.
 */
package co.lorretia.note.fragment.reminder.phone.keyboard;

import android.content.Intent;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class PhoneReminderKeyboardPresenter extends BasePanelPresenter<PhoneReminderKeyboardView> {

    abstract void handlePhoneNumberFromContacts(Intent data);

    abstract void loadPhoneLineFromReminder();

    abstract void addToPhoneLine(CharSequence item);

    abstract void addPlusToPhoneLine();

    abstract void setPhoneLine(String phoneNumber, boolean isViewNeedToUpdate);

    abstract String getPhoneLine();

    abstract void clearPhoneLine();

    abstract void removeLastSymbol();

    abstract boolean isReminderChanged();

    abstract void updateReminder();
}
