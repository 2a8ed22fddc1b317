/*
 * Shows the number of a note's phone reminder on a toolbar screen and lets the user save, edit or
 * delete it. The note id and the number arrive through the arguments set by newInstance. Back
 * navigation saves a non-empty number and finishes the activity. The edit item hands the same id
 * and number to PhoneReminderKeyboardFragment through the host's IContentManager, and the delete
 * item removes the reminder, clears the note's reminder flag and finishes with RESULT_OK. Keypad
 * click and long-click handlers edit phoneNumber and redraw it formatted.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import co.lorretia.note.db.DBHelper;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import com.taldevo.nimbusnote.synchronization.SyncLog;

public class PhoneReminderInfoFragment extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private String noteGlobalId;
    private String phoneNumber;
    private TextView tvPhoneLine;
    private Toolbar toolbar;

    public static PhoneReminderInfoFragment newInstance(String noteGlobalId, String phoneNumber) {
        PhoneReminderInfoFragment fragment = new PhoneReminderInfoFragment();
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
            this.noteGlobalId = (String) getArguments().get("note_global_id");
            this.phoneNumber = (String) getArguments().get("phoneNumber");
        }

        // An empty default keeps the length checks and appends working; left null, appending "1"
        // would give "null1".
        if (phoneNumber == null) phoneNumber = "";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_phone_reminder_info, null, false);
        initUI(rootView);
        initListeners();
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both steps run here because they call getActivity, which needs the attached activity.
        initToolbar();
        setPhoneLineText();
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        tvPhoneLine = rootView.findViewById(R.id.phone_line);
    }

    private void initListeners() {
    }

    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                savePhoneReminder();
            }
        });
        // Clears the toolbar's child views before setting the title, so that repeated setup does
        // not stack them.
        ToolbarHelper.removeAllViews(toolbar);
        ToolbarHelper.setTitle(getActivity(), toolbar,
                getActivity().getString(R.string.text_phone_reminder));
        setToolbarMenu();
    }

    private void setToolbarMenu() {
        // The menu is cleared before inflating so that its items are not duplicated.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_phone_reminder_info);
        toolbar.setOnMenuItemClickListener(menuItemClickListener);
    }

    private Toolbar.OnMenuItemClickListener menuItemClickListener = new Toolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.menu_edit:
                    editReminder();
                    break;
                case R.id.menu_delete:
                    deleteReminder();
                    break;
            }
            // Returns true for every item, including ids that match no case.
            return true;
        }
    };

    private void editReminder() {
        ((IContentManager) getActivity()).setMainContent(PhoneReminderKeyboardFragment.newInstance(noteGlobalId, phoneNumber));
    }

    private void deleteReminder() {
        DBOperation dbOperation = App.getDBOperation();
        // The connection state is checked before each database call and reopened if it is closed.
        if (!dbOperation.isOpenDBConnection())
            dbOperation.openDBConnection();

        dbOperation.deleteReminder(noteGlobalId, SyncLog.WRITE_TRUE);

        ContentValues values = new ContentValues();
        values.put("global_id", noteGlobalId);
        // The note's reminder flag is stored as the string "false".
        values.put("reminder", "false");
        if (!dbOperation.isOpenDBConnection())
            dbOperation.openDBConnection();

        dbOperation.updateNote(values, SyncLog.WRITE_FALSE);

        // Reports a change to the caller, then closes the whole activity.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    private void addPlustToPhoneLine() {
        // A long press on zero gives "+" only at the start and a plain "0" otherwise: "" becomes
        // "+", and "12" becomes "120".
        CharSequence c = phoneNumber.length() == 0 ? "+" : 0 + "";
        addToPhoneLine(c);
    }

    private void addToPhoneLine(CharSequence charSequence) {
        phoneNumber += charSequence;
        setPhoneLineText();
    }

    private void setPhoneLineText() {
        // Formatting is for display only; phoneNumber keeps the raw digits and plus sign.
        tvPhoneLine.setText(PhoneNumberUtils.formatNumber(phoneNumber));
    }

    private void clearPhoneline() {
        phoneNumber = "";
        setPhoneLineText();
    }

    private void removeLastSymbol() {
        // An empty number has nothing to remove.
        if (phoneNumber.length() == 0)
            return;
        phoneNumber = phoneNumber.substring(0, phoneNumber.length() - 1);
        setPhoneLineText();
    }

    @Override
    public void onClick(View view) {
        CharSequence c = null;
        // Digit buttons set c, while backspace removes directly and leaves c null, so nothing is
        // appended.
        switch (view.getId()) {
            case R.id.backspace:
                removeLastSymbol();
                break;
            case R.id.btn1:
                c = 1 + "";
                break;
            case R.id.btn2:
                c = 2 + "";
                break;
            case R.id.btn3:
                c = 3 + "";
                break;
            case R.id.btn4:
                c = 4 + "";
                break;
            case R.id.btn5:
                c = 5 + "";
                break;
            case R.id.btn6:
                c = 6 + "";
                break;
            case R.id.btn7:
                c = 7 + "";
                break;
            case R.id.btn8:
                c = 8 + "";
                break;
            case R.id.btn9:
                c = 9 + "";
                break;
            case R.id.btn0:
                c = 0 + "";
                break;
        }
        if (c != null)
            addToPhoneLine(c);
    }

    @Override
    public boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.backspace:
                clearPhoneline();
                break;
            case R.id.btn0:
                addPlustToPhoneLine();
                break;
        }
        return true;
    }

    private void savePhoneReminder() {
        // An empty number skips both the write and the result, but the activity still finishes, so
        // going back with no digits closes without RESULT_OK.
        if (phoneNumber.length() > 0) {
            ContentValues values = new ContentValues();
            values.put(DBHelper.REMINDER_PARENT_ID, noteGlobalId);
            values.put(DBHelper.REMINDER_PHONE, phoneNumber);
            // The label stores the formatted form, while REMINDER_PHONE keeps the raw number.
            values.put(DBHelper.REMINDER_LABEL, PhoneNumberUtils.formatNumber(phoneNumber));

            App.getDBOperation().updateReminder(values, false, SyncLog.WRITE_TRUE);
            getActivity().setResult(Activity.RESULT_OK);
        }

        getActivity().finish();
    }
}
