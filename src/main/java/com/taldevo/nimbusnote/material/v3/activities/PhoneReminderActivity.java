/*
 * Hosts the phone-reminder screens for one note, passed as a serialized Note in the "NOTE" extra.
 * The result is set to cancelled at the start. The note's existing reminder is then fetched to get
 * any saved phone number. With a number the info fragment is shown, otherwise the number-entry
 * keyboard fragment. Activity results are passed on to whichever fragment is current.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v3.fragments.PhoneReminderInfoFragment;
import com.taldevo.nimbusnote.material.v3.fragments.PhoneReminderKeyboardFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;

public class PhoneReminderActivity extends NimbusActivity implements IContentManager {

    private String noteGlobalId;
    private Note note;
    private Fragment currFragment;

    private Reminder reminder;
    private String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_reminder_material);

        // Set before anything else so that an early finish, or leaving without a later change,
        // reports cancelled to the caller.
        setResult(RESULT_CANCELED);

        if (getDataFromIntent(getIntent()))
            setDefaultFragment();
    }

    private void setDefaultFragment(){
        if (phoneNumber != null && !TextUtils.isEmpty(phoneNumber))
            loadItemPhoneReminderFragment();
        else
        loadPhoneKeyboardFragment();
    }

    /**
     * Returns false, after calling finish, when there are no extras or the note has no global id;
     * onCreate then loads no fragment.
     */
    private boolean getDataFromIntent(Intent intent){
        if (intent != null && intent.getExtras() != null){
            note = (Note) intent.getSerializableExtra("NOTE");
            noteGlobalId = note.getGlobalId();

            // phoneNumber stays null when the note has no reminder, which leads setDefaultFragment
            // to the keyboard fragment.
            reminder = App.getDBOperation().getReminderByParentGlobalId(note.getGlobalId());

            if (reminder != null)
            phoneNumber = reminder.phone;

            if (noteGlobalId == null) {
                finish();
                return false;
            }
        } else {
            finish();
            return false;
        }

        return true;
    }

    private void loadPhoneKeyboardFragment(){
        // Both fragments get the same note id and phone number; the keyboard fragment may receive
        // a null number.
        currFragment = PhoneReminderKeyboardFragment.newInstance(noteGlobalId,phoneNumber);
        setMainContent(currFragment);
    }

    private void loadItemPhoneReminderFragment(){
        currFragment = PhoneReminderInfoFragment.newInstance(noteGlobalId, phoneNumber);
        setMainContent(currFragment);
    }

    @Override
    public void setMainContent(Fragment fragment) {
        // Uses replace without adding to the back stack, so Back does not return to an earlier
        // fragment of this activity.
        getFragmentManager().beginTransaction().replace(R.id.fl_container,fragment).commit();
    }

    @Override
    public void setForegroundContent(Fragment fragment) {

    }

    @Override
    public void removeForegroundContent(Fragment fragment) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // currFragment is null only if no fragment was loaded; otherwise results reach the
        // fragment on screen.
        if (currFragment != null) {
            currFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
