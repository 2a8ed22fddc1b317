/*
 * Shows the phone reminder label of one note and offers edit and delete actions. The note id comes
 * from the fragment arguments in onCreate; without it the screen closes at once. Loading content
 * asks the presenter to read the reminder, and the presenter calls back updatePhoneLineTextView,
 * which pulls the cached label. Edit opens the keypad screen either inside the current host or in
 * a new one-panel activity. Delete goes through the presenter and ends in onReminderDeleted, which
 * sets RESULT_OK and closes.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.info;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import co.lorretia.nimbusnote.activities.OnePanelActivity;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.SetFragmentInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.phone.keyboard.PhoneReminderKeyboardFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

public class PhoneReminderInfoFragment extends BaseFragment<PhoneReminderInfoView, PhoneReminderInfoPresenter> implements PhoneReminderInfoView {

    private static final int EDIT_REMINDER_PHONE_NUMBSER_REQUEST_CODE = 100101;

    /**
     * Set once in onCreate from the arguments and handed to the presenter through
     * getCurrentNoteId.
     */
    private String noteGlobalId;
    private TextView tvPhoneLine;

    @Override
    public PhoneReminderInfoPresenter createPresenter() {
        return new PhoneReminderInfoPresenterImpl();
    }

    public static PhoneReminderInfoFragment newInstance(String noteGlobalId) {
        PhoneReminderInfoFragment fragment = new PhoneReminderInfoFragment();

        Bundle bundle = new Bundle();
        // This key is the one addExtrasToBaseIntent writes and getExtrasFromIntent reads, so the
        // fragment path and the activity path use one name.
        bundle.putString("note_global_id", noteGlobalId);
        fragment.setArguments(bundle);

        return fragment;
    }

    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId){
        intent.putExtra("note_global_id", noteGlobalId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id nothing can be loaded, so the screen leaves through the activity's
        // back press.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        DeviceUtils.setStatusBarColor(getContext(), R.color.grey_primary_color_dark);

        // The host context must implement ActualToolbarsInteraction, or this cast fails; the first
        // toolbar of the standalone panel mode is used.
        ToolbarLayoutView toolbar = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];

        toolbar.setBackgroundResource(R.color.grey_primary_color_light);
        toolbar.setNavigation(R.drawable.ic_arrow_back_light_24px);
        toolbar.setTitle(getString(R.string.text_phone_reminder));

        // The toolbar belongs to the host, so its menu is cleared before this screen's menu is
        // set.
        toolbar.clearMenu();
        toolbar.setMenu(R.menu.menu_phone_reminder_info);

        toolbar.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbar.setOnMenuItemClick(item -> {
            switch (item.getItemId()) {
                case R.id.menu_edit:
                    editReminder();
                    break;
                case R.id.menu_delete:
                    deleteReminder();
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The presenter reads the reminder asynchronously and later calls updatePhoneLineTextView.
        getPresenter().loadDataFromReminder();
    }

    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {
            // Only the arguments bundle is read; if it is missing or lacks the key, noteGlobalId
            // stays null and this returns false.
            noteGlobalId = (String) getArguments().get("note_global_id");
        }
        return noteGlobalId != null;
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_phone_reminder_info;
    }

    @Override
    public void initUI(View rootView) {
        tvPhoneLine = ((TextView) rootView.findViewById(R.id.phone_line));
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void updatePhoneLineTextView() {
        // Shows the label the presenter cached during its last load, which is the empty string
        // before any reminder has been found.
        tvPhoneLine.setText(getPresenter().getReminderLabel());
    }

    @Override
    public void onReminderDeleted() {
        // RESULT_OK is set on the host activity before the screen closes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    private void editReminder(){
        // A host that implements SetFragmentInteraction swaps the keypad fragment in directly;
        // otherwise a one-panel activity is started for the keypad class, with the note id under
        // the keypad's own extra key.
        if(getContext() instanceof SetFragmentInteraction) {
            ((SetFragmentInteraction) getContext()).setFragment(PhoneReminderKeyboardFragment.newInstance(getCurrentNoteId()));
        } else {
            Intent i = OnePanelActivity.Companion.getStartIntent(getContext(), PhoneReminderKeyboardFragment.class, true);
            PhoneReminderKeyboardFragment.addExtrasToBaseIntent(i, getCurrentNoteId());

            startActivityForResult(i, EDIT_REMINDER_PHONE_NUMBSER_REQUEST_CODE);
        }
    }

    private void deleteReminder(){
        getPresenter().deleteReminder();
    }
}
