/*
 * Keypad screen for entering or changing the phone number of a note's reminder. Each key click
 * maps to one symbol that is forwarded to the presenter. The presenter owns the number buffer and
 * calls updatePhoneLineView after edits. The contacts menu item runs permission requests and then
 * a contact picker. Its result goes to the presenter, which queries that contact's numbers and
 * calls showChooseContactView. On back press the presenter saves when the number really changed,
 * and onReminderUpdated then sets RESULT_OK and closes. The note id must arrive in the arguments,
 * or the screen closes in onCreate.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.keyboard;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.core.PermissionsAccessInteraction;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.utils.permission.PERMISSION;

import java.util.List;

public class PhoneReminderKeyboardFragment extends BaseFragment<PhoneReminderKeyboardView, PhoneReminderKeyboardPresenter> implements
        PhoneReminderKeyboardView, View.OnClickListener{

    /**
     * Argument and intent-extra key for the note id, shared by newInstance, addExtrasToBaseIntent
     * and getExtrasFromIntent.
     */
    private static final String ARG_NOTE_GLOBAL_ID = "arg_note_global_id";

    private String noteGlobalId;
    private TextView tvPhoneLine;

    /**
     * Request code that onActivityResult matches to route the contact picker result.
     */
    private final int SELECT_CONTACT_ACTION = 10111;

    @Override
    public PhoneReminderKeyboardPresenter createPresenter() {
        return new PhoneReminderKeyboardPresenterImpl();
    }

    public static PhoneReminderKeyboardFragment newInstance(String noteGlobalId) {
        PhoneReminderKeyboardFragment fragment = new PhoneReminderKeyboardFragment();

        Bundle bundle = new Bundle();
        bundle.putString(ARG_NOTE_GLOBAL_ID, noteGlobalId);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId){
        intent.putExtra(ARG_NOTE_GLOBAL_ID, noteGlobalId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id there is no reminder to edit, so the screen leaves at once.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }
    }

    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {
            noteGlobalId = (String) getArguments().get(ARG_NOTE_GLOBAL_ID);
        }
        return noteGlobalId != null;
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        DeviceUtils.setStatusBarColor(getContext(), R.color.grey_primary_color_dark);

        // The host context must implement ActualToolbarsInteraction; the first standalone-mode
        // toolbar is reused and its menu is replaced.
        ToolbarLayoutView toolbar = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];

        toolbar.setBackgroundColor(getResources().getColor(R.color.grey_primary_color_light));
        // The done-style icon only calls the activity's onBackPressed; whether anything is saved
        // is decided in this fragment's onBackPressed override.
        toolbar.setNavigation(R.drawable.ic_actionbar_donewhite);
        toolbar.setTitle(getString(R.string.text_phone_reminder));

        toolbar.clearMenu();
        toolbar.setMenu(R.menu.menu_phone_reminder_keyboard);

        toolbar.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbar.setOnMenuItemClick(item -> {
            switch (item.getItemId()) {
                case R.id.menu_choose_contact:
                    choosePhoneNumberFromContacts();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The presenter fills its buffer with the stored number on the calling thread, then asks
        // the view to refresh.
        getPresenter().loadPhoneLineFromReminder();
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_phone_reminder;
    }

    @Override
    public void initUI(View rootView) {
        tvPhoneLine = rootView.findViewById(R.id.phone_line);

        // Every key reports to onClick, which maps the view id to a single symbol.
        rootView.findViewById(R.id.btn0).setOnClickListener(this);
        rootView.findViewById(R.id.btn1).setOnClickListener(this);
        rootView.findViewById(R.id.btn2).setOnClickListener(this);
        rootView.findViewById(R.id.btn3).setOnClickListener(this);
        rootView.findViewById(R.id.btn4).setOnClickListener(this);
        rootView.findViewById(R.id.btn5).setOnClickListener(this);
        rootView.findViewById(R.id.btn6).setOnClickListener(this);
        rootView.findViewById(R.id.btn7).setOnClickListener(this);
        rootView.findViewById(R.id.btn8).setOnClickListener(this);
        rootView.findViewById(R.id.btn9).setOnClickListener(this);
        rootView.findViewById(R.id.btn_star).setOnClickListener(this);
        rootView.findViewById(R.id.btn_sharp).setOnClickListener(this);
        rootView.findViewById(R.id.backspace).setOnClickListener(this);

        // Only zero and backspace have long-press actions; the listener returns true, so Android
        // does not also deliver the normal click.
        rootView.findViewById(R.id.btn0).setOnLongClickListener(onLongClickListener);
        rootView.findViewById(R.id.backspace).setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns a non-OK code and is ignored, so data is only read on
        // RESULT_OK.
        if(resultCode != Activity.RESULT_OK) return;

        switch (requestCode) {
            case SELECT_CONTACT_ACTION:
                getPresenter().handlePhoneNumberFromContacts(data);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Stays null for an id the switch does not list, so such a view appends nothing.
        CharSequence symbol = null;

        switch (view.getId()) {
            case R.id.btn1:
                symbol = "1";
                break;
            case R.id.btn2:
                symbol = "2";
                break;
            case R.id.btn3:
                symbol = "3";
                break;
            case R.id.btn4:
                symbol = "4";
                break;
            case R.id.btn5:
                symbol = "5";
                break;
            case R.id.btn6:
                symbol = "6";
                break;
            case R.id.btn7:
                symbol = "7";
                break;
            case R.id.btn8:
                symbol = "8";
                break;
            case R.id.btn9:
                symbol = "9";
                break;
            case R.id.btn_sharp:
                symbol = "#";
                break;
            case R.id.btn_star:
                symbol = "*";
                break;
            case R.id.btn0:
                symbol = "0";
                break;
            case R.id.backspace:
                // Backspace edits the buffer itself and returns, skipping the append below.
                getPresenter().removeLastSymbol();
                return;
        }

        if(symbol != null) {
            getPresenter().addToPhoneLine(symbol);
        }
    }

    @Override
    public void onSecretModeUnlocked() {
        // The presenter clears the buffer before calling this, so the back press that follows
        // finds no change to save.
        Toast.makeText(getContext(), "Secret mode unlocked!", Toast.LENGTH_LONG).show();
        getActivity().onBackPressed();
    }

    @Override
    public void onSecretModeLocked() {
        Toast.makeText(getContext(), "Secret mode locked!", Toast.LENGTH_LONG).show();
        getActivity().onBackPressed();
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void updatePhoneLineView() {
        // Formatting is for display only; the presenter keeps the raw symbols in its buffer.
        tvPhoneLine.setText(PhoneNumberUtils.formatNumber(getPresenter().getPhoneLine()));
    }

    @Override
    public void showChooseContactView(List<String> allNumbers) {
        // The dialog takes CharSequence items, and the selection callback indexes this same array.
        CharSequence[] items = allNumbers.toArray(new String[allNumbers.size()]);

        MaterialDialog materialDialog = new MaterialDialog.Builder(getContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(R.string.text_choose_a_number)
                .items(items)
                .itemsCallback((md, itemView, selectedNumberItem, charSequence) -> {
                    // Hyphens are removed before the number reaches the buffer, for example
                    // 555-0134 becomes 5550134.
                    String selectedNumber = items[selectedNumberItem].toString().replace("-", "");
                    ((PhoneReminderKeyboardPresenter) getPresenter()).setPhoneLine(selectedNumber);
                })
                .build();

        // With several numbers the chooser opens; exactly one is applied at once; an empty list,
        // as after a failed query, changes nothing. The dialog is built in every case but only
        // shown for several.
        if (allNumbers.size() > 1) {
            materialDialog.show();
        } else if (!allNumbers.isEmpty()) {
            String selectedNumber = allNumbers.get(0).replace("-", "");
            getPresenter().setPhoneLine(selectedNumber);
        }
    }

    @Override
    public void onReminderUpdated() {
        // The presenter has already reset its change flag, so this back press is not turned into
        // another save.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    private View.OnLongClickListener onLongClickListener = view -> {
        switch (view.getId()) {
            case R.id.btn0:
                // Long-pressing zero adds a plus on an empty line and a zero otherwise.
                getPresenter().addPlusToPhoneLine();
                break;
            case R.id.backspace:
                // Long-pressing backspace empties the whole line.
                getPresenter().clearPhoneLine();
                break;
        }
        return true;
    };

    private void choosePhoneNumberFromContacts() {
        PermissionsAccessInteraction permissionsInteraction = getPermissionsInteraction();
        // The picker is only started from the innermost callback, after requests for
        // EXTERNAL_STORAGE, READ_PHONE_STATE and READ_CONTACTS in that order, each one made from
        // the previous request's callback.
        permissionsInteraction.requestImportantPermission(() ->
                        permissionsInteraction.requestImportantPermission(() ->
                                        permissionsInteraction.requestImportantPermission(() -> {

                                                    Intent contact = new Intent(Intent.ACTION_PICK);
                                                    // Picks from the contacts directory; the presenter
                                                    // uses the last path segment of the returned URI as
                                                    // the contact id.
                                                    contact.setType("vnd.android.cursor.dir/contact");
                                                    startActivityForResult(contact, SELECT_CONTACT_ACTION);
                                                }
                                                , PERMISSION.READ_CONTACTS)
                                , PERMISSION.READ_PHONE_STATE)
                , PERMISSION.EXTERNAL_STORAGE);
    }

    @Override
    public boolean onBackPressed() {
        // A real change starts an asynchronous save and consumes this back press. When the save
        // ends, onReminderUpdated presses back again; the flag is cleared by then, so the call
        // falls through to super. With no change, such as a line equal to the stored one or an
        // empty line, it closes without saving.
        if(getPresenter().isReminderChanged()) {
            getPresenter().updateReminder();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
