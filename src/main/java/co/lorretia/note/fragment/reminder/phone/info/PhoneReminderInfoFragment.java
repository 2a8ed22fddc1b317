/*
 * Shows the phone reminder of one note and lets the user delete it or open the keypad screen to
 * edit it. The note id comes from the arguments under "note_global_id", and without it the
 * fragment backs out in onCreate. loadContentData asks the presenter to load the reminder, and the
 * presenter calls updatePhoneLineTextView to show its label. Deleting goes through the presenter,
 * and onReminderDeleted then sets RESULT_OK and closes the screen. Editing either swaps in the
 * keypad fragment within the host or starts it in its own one-panel activity for a result.
 */
package co.lorretia.note.fragment.reminder.phone.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.interaction.SetFragmentInteraction;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.fragment.reminder.phone.keyboard.PhoneReminderKeyboardFragment;

import com.selvotro.cropper.R;

public class PhoneReminderInfoFragment extends BaseFragment<PhoneReminderInfoView, PhoneReminderInfoPresenter>
    implements PhoneReminderInfoView{

    /**
     * Request code used only when the keypad opens in its own activity through
     * startActivityForResult.
     */
    private static final int EDIT_REMINDER_PHONE_NUMBSER_REQUEST_CODE = 100101;

    private String                              noteGlobalId;
    private TextView                            tvPhoneLine;

    @Override
    public PhoneReminderInfoPresenter createPresenter() {
        return new PhoneReminderInfoPresenterImpl();
    }

    /**
     * The id is stored under "note_global_id", the key getExtrasFromIntent reads. A different key
     * would make onCreate close the screen.
     */
    public static PhoneReminderInfoFragment newInstance(String noteGlobalId) {
        PhoneReminderInfoFragment fragment = new PhoneReminderInfoFragment();
        Bundle args = new Bundle();
        args.putString("note_global_id", noteGlobalId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the id on an activity intent under the same "note_global_id" key the arguments use.
     */
    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId) {
        intent.putExtra("note_global_id", noteGlobalId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no note id there is no reminder to show, so the screen backs out right after
        // creation.
        if(!getExtrasFromIntent()){
            getActivity().onBackPressed();
        }
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        DeviceUtils.setStatusBarResColor(getContext(), R.color.grey_primary_color_dark);
        // Assumes the host context implements ActualToolbarsInteraction, and styles the first
        // toolbar of the standalone panel mode.
        ToolbarLayoutView toolbarLayoutView = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbarLayoutView.setBackgroundResource(co.lorretia.core.R.color.grey_primary_color_light);
        toolbarLayoutView.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow);
        toolbarLayoutView.setTitle(getString(R.string.text_phone_reminder));
        toolbarLayoutView.clearMenu();
        toolbarLayoutView.setMenu(com.bvblogic.nimbusnote.R.menu.menu_phone_reminder_info);

        toolbarLayoutView.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());

        // Only the delete and edit items are handled, and other item ids are ignored.
        toolbarLayoutView.setOnMenuItemClick(item -> {
            switch (item.getItemId()){
                case com.bvblogic.nimbusnote.R.id.menu_delete:
                    deleteReminder();
                    break;
                case com.bvblogic.nimbusnote.R.id.menu_edit:
                    editReminder();
                    break;
            }
        });

    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadDataFromReminder();
    }

    private boolean getExtrasFromIntent() {

        if (getArguments() != null){
            // The cast throws ClassCastException if the stored value is not a String. A missing
            // key leaves noteGlobalId null.
            noteGlobalId = (String) getArguments().get("note_global_id");
        }

        return noteGlobalId != null;
    }

    @Override
    public void initUI(View view) {
        tvPhoneLine = view.findViewById(com.bvblogic.nimbusnote.R.id.phone_line);
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.fragment_phone_reminder_info;
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void updatePhoneLineTextView() {
        // The text is whatever label the presenter builds from the loaded reminder.
        tvPhoneLine.setText(getPresenter().getReminderLabel());
    }

    @Override
    public void onReminderDeleted() {
        // RESULT_OK lets an activity started for a result report the deletion to its caller before
        // the screen closes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    private void editReminder() {
        // A host that supports SetFragmentInteraction shows the keypad in place. Any other host
        // gets a separate activity with the note id passed as an extra.
        if(getContext() instanceof SetFragmentInteraction){
            ((SetFragmentInteraction) getContext()).setFragment(PhoneReminderKeyboardFragment.newInstance(getCurrentNoteId()));
        } else {
            Intent phoneReminderKeyboardIntent = OnePanelActivity.Companion.getStartIntent(getContext(), PhoneReminderKeyboardFragment.class, true);
            PhoneReminderKeyboardFragment.addExtrasToBaseIntent(phoneReminderKeyboardIntent, getCurrentNoteId());
            startActivityForResult(phoneReminderKeyboardIntent, EDIT_REMINDER_PHONE_NUMBSER_REQUEST_CODE);
        }
    }

    private void deleteReminder() {
        getPresenter().deleteReminder();
    }

}
