/*
 * Edits and saves the phone number of a note's reminder through an on-screen dial pad. The raw
 * number lives in phoneNumber; each key press, long press, backspace or contact pick changes that
 * string and then redraws the text view, which shows a formatted copy. Picking from contacts first
 * asks the host activity for read access, starts the picker through the activity, and reads the
 * chosen contact's numbers when the result arrives in onActivityResult. Tapping the done icon
 * writes one reminder row for the note and always finishes the host activity, whether or not
 * anything was saved.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.db.DBHelper;
import co.lorretia.note.utils.permission.PERMISSION;
import com.taldevo.nimbusnote.core.PermissionsAccessInteraction;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Dial pad for a note's phone reminder. The keys type the number, a long press on 0 gives "+" as
 * the first character, a long press on backspace clears the line, the menu takes a number from the
 * contacts, and the done mark saves the reminder and closes the screen.
 */
public class PhoneReminderKeyboardFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Started through the activity, which hands the result on to the fragment it shows.
     */
    private static final int SELECT_CONTACT_ACTION = 10111;

    /**
     * Global id of the note the reminder belongs to; it is written as the reminder's parent id on
     * save.
     */
    private String noteGlobalId;
    /**
     * Unformatted number being edited; after onCreate it is never null, so the append, substring
     * and trim calls below need no null checks.
     */
    private String phoneNumber;
    private TextView tvPhoneLine;
    private Toolbar toolbar;

    /**
     * The keys written here must match the ones read back in onCreate; a null phoneNumber is
     * allowed and becomes an empty line.
     */
    public static PhoneReminderKeyboardFragment newInstance(String noteGlobalId, String phoneNumber) {
        PhoneReminderKeyboardFragment fragment = new PhoneReminderKeyboardFragment();
        Bundle bundle = new Bundle();
        bundle.putString("note_global_id", noteGlobalId);
        bundle.putString("phoneNumber", phoneNumber);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString("note_global_id");
            phoneNumber = getArguments().getString("phoneNumber");
        }
        // Covers both missing arguments and a missing phoneNumber key, so the screen then starts
        // with an empty line.
        if (phoneNumber == null) phoneNumber = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_reminder_keyboard, null, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onCreateView, so initUI has already set toolbar and tvPhoneLine, which both
        // calls below use.
        super.onActivityCreated(savedInstanceState);
        initToolbar();
        setPhoneLineText();
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        tvPhoneLine = rootView.findViewById(R.id.phone_line);

        // Every key, backspace included, routes to this fragment's onClick, which tells them apart
        // by view id.
        int[] keys = {R.id.btn0, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6,
                R.id.btn7, R.id.btn8, R.id.btn9, R.id.btn_star, R.id.btn_sharp, R.id.backspace};
        for (int key : keys) {
            rootView.findViewById(key).setOnClickListener(this);
        }
        // Only 0 and backspace have a long-press action; long presses on other keys are not
        // handled here.
        rootView.findViewById(R.id.btn0).setOnLongClickListener(this);
        rootView.findViewById(R.id.backspace).setOnLongClickListener(this);
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePhoneReminder();
            }
        });
        toolbar.setTitle(getString(R.string.text_phone_reminder));
        // Clearing first keeps the menu from holding its items twice if this setup runs again on
        // the same toolbar.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_phone_reminder_keyboard);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.menu_choose_contact) {
                    chooseContact();
                }
                // The click counts as handled for any item, even ones other than the contact
                // picker.
                return true;
            }
        });
    }

    /**
     * The contacts open once the host has been granted the right to read them, since the picked
     * contact's numbers are read here.
     */
    private void chooseContact() {
        ((PermissionsAccessInteraction) getActivity()).requestImportantPermission(() -> {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            // The request code is what onActivityResult checks to recognise the picker's answer.
            getActivity().startActivityForResult(intent, SELECT_CONTACT_ACTION);
        }, PERMISSION.READ_CONTACTS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or an intent without data leaves the line
        // unchanged.
        if (requestCode == SELECT_CONTACT_ACTION && resultCode == Activity.RESULT_OK && data != null) {
            showContactNumbers(getContactNumbers(data.getData()));
        }
    }

    /**
     * The phone numbers of the picked contact; none when it can't be read.
     */
    private List<String> getContactNumbers(Uri contactUri) {
        List<String> numbers = new ArrayList<>();
        if (contactUri == null) return numbers;
        Cursor phones = null;
        try {
            // The contact id is the picked URI's last path segment, e.g. a URI ending in /42 gives
            // "42", which selects all phone rows of that contact.
            phones = getActivity().getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER},
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
                    new String[]{contactUri.getLastPathSegment()}, null);
            // Each row adds one number, so a contact without phone entries gives an empty list.
            while (phones != null && phones.moveToNext()) {
                numbers.add(phones.getString(0));
            }
        } catch (Exception e) {
            // A failed query is only logged; whatever numbers were read before the failure are
            // still returned.
            e.printStackTrace();
        } finally {
            // The cursor is closed on both the normal and the failing path.
            if (phones != null) phones.close();
        }
        return numbers;
    }

    /**
     * One number is taken at once; among several the user chooses.
     */
    private void showContactNumbers(final List<String> numbers) {
        // An empty list falls through both branches and does nothing.
        if (numbers.size() == 1) {
            setPhoneLine(numbers.get(0));
        } else if (numbers.size() > 1) {
            new MaterialDialog.Builder(getActivity())
                    .theme(ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT)
                    .title(R.string.text_choose_a_number)
                    .items(numbers.toArray(new CharSequence[0]))
                    .itemsCallback(new MaterialDialog.ListCallback() {
                        @Override
                        public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                            // which is the tapped row's position, and it indexes the same list
                            // that filled the dialog.
                            setPhoneLine(numbers.get(which));
                        }
                    })
                    .show();
        }
    }

    private void setPhoneLine(String number) {
        // Dashes of the contact's entry are dropped; the other characters stay as stored.
        phoneNumber = number.replace("-", "");
        setPhoneLineText();
    }

    private void addToPhoneLine(CharSequence charSequence) {
        // Appends at the end only; there is no cursor position, so typing always extends the line,
        // e.g. "+1" then "2" gives "+12".
        phoneNumber += charSequence;
        setPhoneLineText();
    }

    private void setPhoneLineText() {
        // Only the shown text is formatted; phoneNumber stays as typed.
        tvPhoneLine.setText(PhoneNumberUtils.formatNumber(phoneNumber));
    }

    private void removeLastSymbol() {
        // Backspace on an empty line is a no-op rather than a substring error.
        if (phoneNumber.length() == 0) return;
        phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
        setPhoneLineText();
    }

    @Override
    public void onClick(View view) {
        // Stays null for backspace, which edits the line itself, so nothing is appended
        // afterwards.
        CharSequence c = null;
        switch (view.getId()) {
            case R.id.backspace:
                removeLastSymbol();
                break;
            case R.id.btn1:
                c = "1";
                break;
            case R.id.btn2:
                c = "2";
                break;
            case R.id.btn3:
                c = "3";
                break;
            case R.id.btn4:
                c = "4";
                break;
            case R.id.btn5:
                c = "5";
                break;
            case R.id.btn6:
                c = "6";
                break;
            case R.id.btn7:
                c = "7";
                break;
            case R.id.btn8:
                c = "8";
                break;
            case R.id.btn9:
                c = "9";
                break;
            case R.id.btn0:
                c = "0";
                break;
            case R.id.btn_star:
                c = "*";
                break;
            case R.id.btn_sharp:
                c = "#";
                break;
        }
        if (c != null)
            addToPhoneLine(c);
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press, so the click handler does not also run and
        // append or delete a character.
        switch (view.getId()) {
            case R.id.backspace:
                // Clears the whole number, unlike the tap, which drops one character.
                phoneNumber = "";
                setPhoneLineText();
                break;
            case R.id.btn0:
                // "+" only as the first character; elsewhere the long press types a 0.
                addToPhoneLine(phoneNumber.length() == 0 ? "+" : "0");
                break;
        }
        return true;
    }

    /**
     * A phone reminder has no time or place, so those columns are emptied. The note is marked as
     * having a reminder with the formatted number as its label. An empty line saves nothing.
     */
    private void savePhoneReminder() {
        // A line of only spaces, which can come from a contact entry, counts as empty.
        if (phoneNumber.trim().length() > 0) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.REMINDER_PARENT_ID, noteGlobalId);
            // The phone column keeps the raw string, while the label holds the formatted form
            // shown to the user.
            values.put(DBHelper.REMINDER_PHONE, phoneNumber);
            values.put(DBHelper.REMINDER_LABEL, PhoneNumberUtils.formatNumber(phoneNumber));
            values.put(DBHelper.REMINDER_DATE, "");
            values.put(DBHelper.REMINDER_LAT, "");
            values.put(DBHelper.REMINDER_LNG, "");
            // Ties the row to the current account's user name.
            values.put(DBHelper.REMINDER_UNIQUE_USER_NAME, Account.UNIQUE_USER_NAME);

            DBOperation dbOperation = App.getDBOperation();
            // The write needs an open connection, so one is opened here if the shared one is
            // closed.
            if (!dbOperation.isOpenDBConnection())
                dbOperation.openDBConnection();
            dbOperation.updateReminder(values, true, SyncLog.WRITE_TRUE);
            // RESULT_OK is set only after a save; an empty line closes the screen without setting
            // a result.
            getActivity().setResult(Activity.RESULT_OK);
        }
        getActivity().finish();
    }
}
