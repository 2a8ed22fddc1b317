/*
 * Holds the number being typed on the keypad screen and persists it to the note's reminder.
 * loadPhoneLineFromReminder seeds both the buffer and oldPhoneLine from the stored reminder. Key
 * presses, the contact import and clearing then change the buffer, raise the change flag and ask
 * the view to refresh. isReminderChanged combines the flag with a non-empty check and a comparison
 * against oldPhoneLine. updateReminder writes the reminder and the note's label, then clears the
 * flag before telling the view, so its closing back press does not save again.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.keyboard;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.SecretModeManager;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PhoneReminderKeyboardPresenterImpl extends PhoneReminderKeyboardPresenter {

    /**
     * Number loaded from the reminder; isReminderChanged compares against it, so an edit back to
     * the original is not saved.
     */
    private String oldPhoneLine = "";
    /**
     * Edit buffer that the view reads through getPhoneLine.
     */
    private String phoneLine = "";

    //for preventing from updating without changes
    private boolean isReminderChanged = false;

    @Override
    void handlePhoneNumberFromContacts(Intent data) {
        // The contact query runs on a new thread, and the resulting list reaches the view on the
        // main thread.
        Observable.just(data)
                .subscribeOn(Schedulers.newThread())
                .map(intent -> {
                    Cursor phones = null;
                    List<String> allNumbers = new ArrayList<>();

                    try {
                        // getData() method will have the Content Uri of the selected contact
                        Uri uri = data.getData();
                        //Query the content uri
                        String lastPathSegment = uri.getLastPathSegment();
                        // Selects phone rows whose CONTACT_ID equals the picked URI's last
                        // segment; DATA1 holds each row's number.
                        phones = App.getGlobalAppContext().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                                new String[]{lastPathSegment}, null);
                        int phoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DATA1);
                        if (phones.moveToFirst()) {
                            while (!phones.isAfterLast()) {
                                String number = phones.getString(phoneIdx);
                                allNumbers.add(number);
                                phones.moveToNext();
                            }
                        }
                    } catch (Exception e) {
                        // Any failure, such as a null URI or cursor, yields the numbers gathered
                        // so far, often none, and the finally block still closes the cursor.
                        return allNumbers;
                    } finally {
                        if (phones != null && !phones.isClosed()) {
                            phones.close();
                        }
                    }

                    return allNumbers;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(allNumbers -> {
                    ifViewAttachedWithLockCheck(view -> view.showChooseContactView(allNumbers));
                });
    }

    @Override
    void addToPhoneLine(CharSequence symbol) {
        if (symbol != null) {
            isReminderChanged = true;

            phoneLine += symbol;
            // The fifteenth symbol hands the whole line to SecretModeManager with the inverted
            // current unlock state. When setState returns true, the buffer is cleared and the view
            // is told which state now holds.
            if (phoneLine.length() > 14) {
                boolean isUnlock = SecretModeManager.setState(getPhoneLine(), !SecretModeManager.isUnlock());
                if (isUnlock) {
                    clearPhoneLine();
                    ifViewAttachedWithLockCheck(phoneReminderKeyboardView -> {
                        if (SecretModeManager.isUnlock()) {
                            phoneReminderKeyboardView.onSecretModeUnlocked();
                        } else {
                            phoneReminderKeyboardView.onSecretModeLocked();
                        }
                    });
                }
            }

            // Runs after the check above, so the view shows either the longer line or the cleared
            // one.
            ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
        }
    }

    @Override
    void setPhoneLine(String phoneLine) {
        this.phoneLine = phoneLine;

        // Marked as changed even when the number equals the stored one; isReminderChanged filters
        // that case by comparing with oldPhoneLine.
        isReminderChanged = true;
        ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
    }

    @Override
    void loadPhoneLineFromReminder() {
        String noteId = null;
        PhoneReminderKeyboardView view = getViewOrNull();
        if(view != null) {
            noteId = view.getCurrentNoteId();
        }

        ReminderObj reminderObj = reminderObjDao.get(noteId);
        if(reminderObj != null) {
            // A null stored phone becomes an empty string, so later comparisons and appends never
            // see null. With no reminder, both fields keep their current values.
            oldPhoneLine = reminderObj.realmGet$phone() != null ? reminderObj.realmGet$phone() : "";
            phoneLine = oldPhoneLine;
            ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
        }
    }

    @Override
    String getPhoneLine() {
        return phoneLine;
    }

    @Override
    void clearPhoneLine() {
        // The flag is raised only when there was something to clear, so clearing an empty line is
        // not a change.
        if (StringUtils.isNotEmpty(getPhoneLine())) {
            isReminderChanged = true;
        }

        phoneLine = "";
        ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
    }

    @Override
    void addPlusToPhoneLine() {
        String symbol = "0";

        // For example, an empty line gets "+", while "380" gets another zero and becomes "3800".
        if (StringUtils.isEmpty(phoneLine)) {
            symbol = "+";
        }

        addToPhoneLine(symbol);
    }

    @Override
    void removeLastSymbol() {
        if (StringUtils.isNotEmptyWithTrim(phoneLine)) {
            isReminderChanged = true;
            // Drops exactly one character, for example "+380" becomes "+38".
            phoneLine = phoneLine.substring(0, phoneLine.length()-1);

            ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
        }
    }

    /**
     * Example: with "123" stored, typing 4 and then backspace leaves the flag true, but the line
     * equals "123", so this returns false.
     */
    @Override
    boolean isReminderChanged() {
        //is any changes were made by user AND it isn't just empty string
        return isReminderChanged && StringUtils.isNotEmptyWithTrim(getPhoneLine()) && !(oldPhoneLine.equals(getPhoneLine()));
    }

    @Override
    void updateReminder(){
        ObservableCompat.getAsync()
                .map(i -> {
                    String noteId = null;
                    PhoneReminderKeyboardView view = getViewOrNull();
                    if(view != null) {
                        noteId = view.getCurrentNoteId();
                    }

                    if(noteId != null) {
                        // The reminder is written first, because the note then receives the label
                        // read back from the updated reminder.
                        reminderObjDao.updateReminderFromPhoneReminderI(noteId, getPhoneLine());
                        noteObjDao.updateNoteFromPhoneReminderI(noteId, reminderObjDao.getReminderLabel(noteId));
                    }

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> {
                    // Resetting the flag makes isReminderChanged false, so the back press from
                    // onReminderUpdated is not turned into another save.
                    isReminderChanged = false;
                    ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::onReminderUpdated);
                });
    }

}
