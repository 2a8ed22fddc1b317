/*
 * A dial-pad screen for entering or picking the phone number of a note's phone reminder. The keys,
 * the text field and the contact picker all feed the presenter, which holds the number and calls
 * updatePhoneLineView to show it formatted. The toolbar's contact item asks for the phone-number
 * and contacts permissions in turn, opens the system contact picker, and hands the result to the
 * presenter. The presenter reads that contact's numbers and calls back showChooseContactView.
 * Leaving the screen saves a changed number before closing, through onBackPressed and
 * onReminderUpdated.
 */
package co.lorretia.note.fragment.reminder.phone.keyboard;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.PermissionsAccessInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.utils.permission.PERMISSION;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;

import java.util.List;

public class PhoneReminderKeyboardFragment extends BaseFragment<PhoneReminderKeyboardView, PhoneReminderKeyboardPresenter>
        implements PhoneReminderKeyboardView, View.OnClickListener{

    /**
     * The same key is used for fragment arguments and for intent extras, and getExtrasFromIntent
     * reads it back.
     */
    private static final String ARG_NOTE_GLOBAL_ID  = "arg_note_global_id";
    /**
     * Request code of the contact picker, matched in onActivityResult.
     */
    private final int           SELECT_CONTACT_ACTION = 10111;

    private String              noteGlobalId;
    private TextView            tvPhoneLine;

    @Override
    public PhoneReminderKeyboardPresenter createPresenter() {
        return new PhoneReminderKeyboardPresenterImpl();
    }

    public static PhoneReminderKeyboardFragment newInstance(String noteGlobalId) {
        PhoneReminderKeyboardFragment fragment = new PhoneReminderKeyboardFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE_GLOBAL_ID, noteGlobalId);
        fragment.setArguments(args);
        return fragment;
    }

    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId) {
        intent.putExtra(ARG_NOTE_GLOBAL_ID, noteGlobalId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without a note id there is no reminder to edit, so the screen closes right after
        // creation.
        if(!getExtrasFromIntent()){
            getActivity().onBackPressed();
        }
    }

    private boolean getExtrasFromIntent() {

        if (getArguments() != null){
            noteGlobalId = (String) getArguments().get(ARG_NOTE_GLOBAL_ID);
        }

        return noteGlobalId != null;
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        DeviceUtils.setStatusBarResColor(getContext(), com.selvotro.cropper.R.color.grey_primary_color_dark);
        // Assumes the host implements ActualToolbarsInteraction, and uses the first toolbar of the
        // standalone panel mode.
        ToolbarLayoutView toolbarLayoutView = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbarLayoutView.setBackgroundColor(getResources().getColor(co.lorretia.core.R.color.grey_primary_color_light));
        // The navigation icon is a done mark. Tapping it runs the activity's back handling, the
        // same path the system back key takes.
        toolbarLayoutView.setNavigation(com.selvotro.cropper.R.drawable.ic_done);
        toolbarLayoutView.setTitle(getString(com.selvotro.cropper.R.string.text_phone_reminder));
        toolbarLayoutView.clearMenu();
        toolbarLayoutView.setMenu(R.menu.menu_phone_reminder_keyboard);
        toolbarLayoutView.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        // The only handled menu item is the contact picker, and other ids do nothing.
        toolbarLayoutView.setOnMenuItemClick(item -> {
            switch (item.getItemId()){
                case R.id.menu_choose_contact:
                    choosePhoneNumberFromContacts();
                    break;
            }
        });
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The presenter loads the saved number for the id returned by getCurrentNoteId and then
        // asks for a redraw.
        getPresenter().loadPhoneLineFromReminder();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_phone_reminder;
    }

    @Override
    public void initUI(View view){
        tvPhoneLine = view.findViewById(R.id.phone_line);
        // The watcher keeps the presenter in step with typed or pasted text.
        tvPhoneLine.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is passed on, including the setText in updatePhoneLineView, so
                // after a redraw the presenter holds the formatted text. Passing false stops the
                // presenter from redrawing the field again, which would fire this watcher in a
                // loop.
                getPresenter().setPhoneLine(s.toString(), false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // All twelve keys and backspace share onClick, which maps the view id to the symbol to
        // append.
        view.findViewById(R.id.btn0).setOnClickListener(this);
        view.findViewById(R.id.btn1).setOnClickListener(this);
        view.findViewById(R.id.btn2).setOnClickListener(this);
        view.findViewById(R.id.btn3).setOnClickListener(this);
        view.findViewById(R.id.btn4).setOnClickListener(this);
        view.findViewById(R.id.btn5).setOnClickListener(this);
        view.findViewById(R.id.btn6).setOnClickListener(this);
        view.findViewById(R.id.btn7).setOnClickListener(this);
        view.findViewById(R.id.btn8).setOnClickListener(this);
        view.findViewById(R.id.btn9).setOnClickListener(this);
        view.findViewById(R.id.btn_star).setOnClickListener(this);
        view.findViewById(R.id.btn_sharp).setOnClickListener(this);
        view.findViewById(R.id.backspace).setOnClickListener(this);

        // Only 0 and backspace react to a long press, handled by onLongClickListener.
        view.findViewById(R.id.btn0).setOnLongClickListener(onLongClickListener);
        view.findViewById(R.id.backspace).setOnLongClickListener(onLongClickListener);
    }

    @Override
    public void onClick(View v) {
        // The symbol stays null for backspace and for unknown ids, so only the dial keys append
        // text.
        String symbol = null;
        switch (v.getId()) {
            case R.id.btn_star:
                symbol = "*";
                break;
            case R.id.btn0:
                symbol = "0";
                break;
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
            case R.id.backspace:
                // Backspace deletes directly through the presenter instead of setting a symbol.
                getPresenter().removeLastSymbol();
                break;
        }
        if (symbol != null) {
            getPresenter().addToPhoneLine(symbol);
        }
    }

    /**
     * A long press on 0 asks the presenter for a plus sign, which it adds only to an empty line
     * and otherwise adds 0. A long press on backspace clears the whole line. Returning true
     * consumes the long press, so the click listener does not also fire.
     */
    private View.OnLongClickListener onLongClickListener = v -> {

        switch (v.getId()) {
            case R.id.btn0:
                getPresenter().addPlusToPhoneLine();
                break;
            case R.id.backspace:
                getPresenter().clearPhoneLine();
                break;
        }
        return true;
    };

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void updatePhoneLineView() {
        // Always shows the presenter's number run through PhoneNumberUtils.formatNumber, not the
        // raw digits.
        tvPhoneLine.setText(PhoneNumberUtils.formatNumber(getPresenter().getPhoneLine()));
    }

    @Override
    public void showChooseContactView(List<String> phones) {
        // The dialog items and its callback share this array, so the clicked index maps straight
        // to the chosen number.
        final CharSequence[] charSequenceArray = phones.toArray(new String[phones.size()]);
        MaterialDialog dialog = new MaterialDialog.Builder(getContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .title(com.selvotro.cropper.R.string.text_choose_a_number)
                .items(charSequenceArray)
                .itemsCallback((dialog1, view, i, text) -> {
                    // Dashes are removed before the number is stored. Passing true makes the
                    // presenter redraw the field with the new number.
                    String phone = charSequenceArray[i].toString().replace("-", "");
                    getPresenter().setPhoneLine(phone, true);
                })
                .build();

        // Two or more numbers open the picker dialog, and exactly one is used at once. An empty
        // list, such as a contact with no number or a failed query, changes nothing.
        if (phones.size() > 1) {
            dialog.show();
        } else if (!phones.isEmpty()) {
            String phone = phones.get(0).replace("-", "");
            getPresenter().setPhoneLine(phone, true);
        }
    }

    @Override
    public void onReminderUpdated() {
        // RESULT_OK tells the caller the reminder was saved, and the back press then closes the
        // screen.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    private void choosePhoneNumberFromContacts() {
        PermissionsAccessInteraction permissionsInteraction = getPermissionsInteraction();
        // The requests are nested, phone-number permission first and contacts permission inside
        // its callback. The picker opens only from the inner callback.
        permissionsInteraction.requestImportantPermission(() -> {
            permissionsInteraction.requestImportantPermission(() -> {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
                // This MIME type picks a whole contact. The presenter takes the contact id from
                // the last path segment of the returned Uri.
                contactPickerIntent.setType("vnd.android.cursor.dir/contact");
                startActivityForResult(contactPickerIntent, SELECT_CONTACT_ACTION);
            }, PERMISSION.READ_CONTACTS);
        }, PERMISSION.READ_PHONE_NUMBER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored, and only the contact request code is handled.
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case SELECT_CONTACT_ACTION:
                    getPresenter().handlePhoneNumberFromContacts(data);
                    break;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // When the number changed, leaving the screen first asks for the phone state and call log
        // permissions that the call receiver needs (without the call log the ringing number
        // arrives empty), and for showing its notification, then saves the number whatever the
        // answer.
        // onReminderUpdated then calls back here with the flag cleared, so the second pass goes
        // through to the default handling.
        if(getPresenter().isReminderChanged()){
            getPermissionsInteraction().requestNotImportantPermissions(() -> getPresenter().updateReminder(), PERMISSION.READ_PHONE_STATE, PERMISSION.READ_CALL_LOG, PERMISSION.NOTIFICATIONS);
            return true;
        }
        // With no unsaved change, the base class handles the back press as usual.
        return super.onBackPressed();
    }
}
