/*
 * Holds the phone number being edited for a note's phone reminder, the number it was loaded with,
 * and a flag for whether it was edited. The keypad, the text field and the contact picker all
 * change phoneLine, and most changes ask the view to redraw. isReminderChanged decides whether
 * leaving the screen saves. updateReminder writes the number, then refreshes the note's reminder
 * label, then clears the flag and tells the view. Contact numbers are read on a new thread and
 * handed to the view on the main thread.
 */
package co.lorretia.note.fragment.reminder.phone.keyboard;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.app.App;
import co.lorretia.note.db.tables.ReminderObj;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class PhoneReminderKeyboardPresenterImpl extends PhoneReminderKeyboardPresenter {

    /**
     * The number loaded from the stored reminder, and the baseline for isReminderChanged. It stays
     * "" if the note has no reminder.
     */
    private String  oldPhoneLine        = "";
    private String  phoneLine           = "";
    private boolean isReminderChanged   = false;

    @Override
    void handlePhoneNumberFromContacts(Intent data) {
        Observable.just(data)
                .subscribeOn(Schedulers.newThread())
                .map(intent -> {
                    List<String> numbers = new ArrayList<>();

                    Cursor phones = null;
                    try {
                        // The last path segment of the picked contact Uri is the contact id, used
                        // to select that contact's phone rows.
                        String contactId = data.getData().getLastPathSegment();
                        phones = App.getGlobalAppContext().getContentResolver()
                                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
                                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                                        new String[]{contactId}, null);
                        int phoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        // Reads the number column of every row, so a contact with three numbers
                        // yields three strings.
                        if (phones.moveToFirst()) {
                            while (!phones.isAfterLast()) {
                                String number = phones.getString(phoneIdx);
                                numbers.add(number);
                                phones.moveToNext();
                            }
                        }


                    } catch (Exception ignore) {
                    } finally {
                        if (phones != null && !phones.isClosed()) {
                            phones.close();
                        }
                    }

                    return numbers;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(numbers -> {
                    ifViewAttachedWithLockCheck(view -> view.showChooseContactView(numbers));
                });
    }

    @Override
    void addToPhoneLine(CharSequence text) {
        if(text != null){
            // A null argument changes nothing, not even the flag.
            isReminderChanged = true;
            phoneLine += text;
            ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
        }
    }

    @Override
    void setPhoneLine(String phone, boolean isViewNeedToUpdate) {
        // The flag is set even when the value is unchanged. isReminderChanged still compares
        // against oldPhoneLine.
        this.phoneLine = phone;
        isReminderChanged = true;
        if(isViewNeedToUpdate){
            ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
        }
    }

    @Override
    void loadPhoneLineFromReminder() {
        PhoneReminderKeyboardView contactView = getViewOrNull();
        String currentNoteId = contactView != null ? contactView.getCurrentNoteId() : null;

        // If the note has no reminder, both numbers stay "" and the view is not redrawn.
        ReminderObj reminder = getReminderObjDao().getUserModel(currentNoteId);
        if(reminder != null){
            // A null stored phone becomes "" so that the equals checks in isReminderChanged never
            // meet null.
            oldPhoneLine = reminder.realmGet$phone() != null ? reminder.realmGet$phone() : "";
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
        // Clearing a line that is already empty does not count as an edit.
        if(StringUtils.isNotEmpty(getPhoneLine())){
            isReminderChanged = true;
        }
        phoneLine = "";
        ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
    }

    @Override
    void addPlusToPhoneLine() {
        String plus = "+";
        // A plus sign is only allowed at the start. For example, "" becomes "+", but "+38" becomes
        // "+380".
        if(StringUtils.isNotEmpty(phoneLine)){
            plus = "0";
        }
        addToPhoneLine(plus);
    }

    @Override
    void removeLastSymbol() {
        // A blank or all-space line is left as is. For example, "123" becomes "12".
        if(StringUtils.isNotEmptyWithTrim(phoneLine)){
            isReminderChanged = true;
            phoneLine = phoneLine.substring(0, phoneLine.length() - 1);
            ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::updatePhoneLineView);
        }
    }

    @Override
    boolean isReminderChanged() {
        // Saving needs all three checks: the line was edited, it is not blank, and it differs from
        // the loaded number. For example, with "123" loaded, typing 4 then pressing backspace
        // gives false, and clearing the line also gives false.
        return isReminderChanged && StringUtils.isNotEmptyWithTrim(getPhoneLine()) && !oldPhoneLine.equals(getPhoneLine());
    }

    @Override
    void updateReminder() {
        // The steps are chained through callbacks: save the number, then store the new label on
        // the note, then clear the flag. Clearing the flag before onReminderUpdated lets the
        // fragment's second back press go straight through.
        getView(view -> {
            getReminderObjDao().updateReminder(view.getCurrentNoteId(), getPhoneLine(), () -> {
                getNoteObjDao().updateReminderLabel(view.getCurrentNoteId(), getReminderObjDao().getReminderLabel(view.getCurrentNoteId()), () -> {
                    isReminderChanged = false;
                    ifViewAttachedWithLockCheck(PhoneReminderKeyboardView::onReminderUpdated);
                    return null;
                });
                return null;
            });
            return null;
        });
    }
}
