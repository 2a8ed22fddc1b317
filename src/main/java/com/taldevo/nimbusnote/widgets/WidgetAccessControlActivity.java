/*
 * Puts widget-launched note creation behind the app lock, then starts the requested kind of note.
 * onCreate keeps the launch intent. When an app-lock password is stored, it opens an
 * AccessDialogMaterial given this activity, which implements the dialog callbacks; with no
 * password it calls onSubmitAccessDialog itself. onSubmitAccessDialog leads to getDataFromIntent,
 * which matches the intent action and calls one create method; onCancelAccessDialog sends the user
 * to the home screen instead. Each create method builds a fresh note in the folder chosen for the
 * widget, then either saves it directly or opens an editor with the note attached.
 */
package com.taldevo.nimbusnote.widgets;

import ablack13.blackhole_core.mvp.BaseBHActivity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.WindowManager;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.AccessDialogCallback;
import com.taldevo.nimbusnote.core.AccessDialogMaterial;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.nimbusnote.activities.EditNoteActivity;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.note.fragment.todo.TodoFragment;

public class WidgetAccessControlActivity extends AppCompatActivity implements AccessDialogCallback {

    private final String TAG = getClass().getSimpleName();
    /**
     * Launch intent captured in onCreate and read only once access is granted, in
     * getDataFromIntent.
     */
    private Intent mIntent;
    private AccessDialogMaterial accessDialogMaterial;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Called ahead of super.onCreate and setContentView, so whatever it installs is in place
        // before any layout is inflated.
        BaseBHActivity.installSupportViews(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test);
        Log.d("WidgetAccessControl", "onCreate()");
        mIntent = getIntent();

        // -1 is the stored value for no app-lock password; any other value forces the dialog
        // before a note can be created.
        if (App.getAppPreferences().getInt("app_lock_password", -1) != -1) {
            if (accessDialogMaterial == null || !accessDialogMaterial.getVisibility()){
                showPasswordDialog();
            }
        } else {
            // Without a lock, the success callback is invoked directly; onCreate runs on the UI
            // thread, so runOnUiThread runs getDataFromIntent at once.
            onSubmitAccessDialog(Account.APP_LOCK_PASSWORD + "");
        }

        Log.d("WidgetAccessControl", " pass set: " + (App.getAppPreferences().getInt("app_lock_password", -1) != -1));
    }

    private void showPasswordDialog() {
        // runOnUiThread runs the block at once on the main thread or posts it there otherwise, so
        // the dialog is always built on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                accessDialogMaterial =new AccessDialogMaterial(WidgetAccessControlActivity.this);
                accessDialogMaterial.show();

            }
        });


    }


    private void getDataFromIntent() {
        if (mIntent != null) {
            String action = mIntent.getAction();
            Log.d(TAG, "getDataFromIntent action: " + action);
            // Bundle.getInt yields 0 when the widget-id extra is absent, and that 0 then becomes
            // part of the folder preference key.
            int widgetId = mIntent.getExtras().getInt(AppWidgetManager.EXTRA_APPWIDGET_ID);

            // Actions are compared ignoring case; an action matching no branch creates nothing and
            // leaves this activity on its own layout.
            if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_NOTE")) {
                createSimpleNote(widgetId);

            } else if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_PHOTO_NOTE")) {
                // Soft input mode is set on this activity's window before the note starts: hidden
                // for photo, audio, paint and reminder notes, visible for video and to-do notes,
                // unchanged for simple notes.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                createPhotoNote(widgetId);
            }
            else if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_AUDIO_NOTE")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                createVoiceNote(widgetId);

            } else if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_VIDEO_NOTE")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                createVideoNote(widgetId);

            }
            else if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.quicktodoactivity_CREATE_NEW_TODO")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                createTodoNote(widgetId);

            }
            else  if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_PAINT_NOTE")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                createPaintNote(widgetId);
            }
            else  if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_TIME_REMINDER_NOTE")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                createTimeRemindertNote(widgetId);
            }
            else  if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_PLACE_REMINDER_NOTE")) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                createPlaceReminderNote(widgetId);
            }
        }
    }

    /**
     * Every create path starts from this object: a fresh NOTE-kind id, the widget's folder as
     * parent and an empty tag string; nothing is saved here.
     */
    private Note createTempNoteObj(String folderGlobaId){
        Note note = new Note();
        note.setGlobalId(IdGenerator.get(IdGenerator.ID.NOTE));
        note.setParentId(folderGlobaId);
        note.setTags("");
        return note;
    }

    private void createSimpleNote(int widgetId) {
        // Same key as the list widget uses: Account.DEFAULT_FOLDER plus the widget id, falling
        // back to the DEFAULT_FOLDER value when unset.
        String folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        Note note = createTempNoteObj(folderGlobalId);

        // Only the simple note goes straight to NoteOperator; no activity is started for it here.
        NoteOperator.createSimpleNote(getApplicationContext(), note, true);

    }




    private void createPhotoNote(int widgetId) {
        String folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        Note note = createTempNoteObj(folderGlobalId);

        // The note id goes into the start intent, and the whole note goes under "NOTE"; putExtra
        // accepting a Note means it is Parcelable or Serializable.
        Intent intent = EditNoteActivity.getStartIntent(getApplicationContext(), note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_PHOTO_NOTE");
        intent.putExtra("NOTE", note);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from the application context,
        // and FLAG_ACTIVITY_CLEAR_TASK clears any existing task of the target before it opens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
    }

    private void createTodoNote(int widgetId) {
        String folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        Note note = createTempNoteObj(folderGlobalId);

        Intent intent = TodoFragment.addExtrasToBaseIntent(OnePanelActivity.getStartIntent(getApplicationContext(), TodoFragment.class, true), note.getGlobalId());
        intent.setAction("com.bvblogic.nimbusnote.activities.quicktodoactivity_CREATE_NEW_TODO");
        intent.putExtra("NOTE", note);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * The audio, video, paint and both reminder methods follow createPhotoNote step for step and
     * differ only in the action string passed to EditNoteActivity.
     */
    private void createVoiceNote(int widgetId) {
        String folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        Note note = createTempNoteObj(folderGlobalId);

        Intent intent = EditNoteActivity.getStartIntent(getApplicationContext(), note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_AUDIO_NOTE");
        intent.putExtra("NOTE", note);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
    }
    private void createVideoNote(int widgetId) {
        String folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        Note note = createTempNoteObj(folderGlobalId);

        Intent intent = EditNoteActivity.getStartIntent(getApplicationContext(), note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_VIDEO_NOTE");
        intent.putExtra("NOTE", note);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
    }

    private void createPaintNote(int widgetId) {
        String folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        Note note = createTempNoteObj(folderGlobalId);

        Intent intent = EditNoteActivity.getStartIntent(getApplicationContext(), note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_PAINT_NOTE");
        intent.putExtra("NOTE", note);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
    }
    private void createTimeRemindertNote(int widgetId) {
        String folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        Note note = createTempNoteObj(folderGlobalId);

        Intent intent = EditNoteActivity.getStartIntent(getApplicationContext(), note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_TIME_REMINDER_NOTE");
        intent.putExtra("NOTE", note);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
    }
    private void createPlaceReminderNote(int widgetId) {
        String folderGlobalId = App.getAppPreferences().getString(Account.DEFAULT_FOLDER + widgetId, Account.DEFAULT_FOLDER);
        Note note = createTempNoteObj(folderGlobalId);

        Intent intent = EditNoteActivity.getStartIntent(getApplicationContext(), note.getGlobalId(), false, false);
        intent.setAction("com.bvblogic.nimbusnote.activities.editnoteactivity_CREATE_NEW_PLACE_REMINDER_NOTE");
        intent.putExtra("NOTE", note);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        getApplicationContext().startActivity(intent);
    }

    @Override
    public void onCancelAccessDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Brings the launcher's home screen to front, so a cancelled dialog performs no
                // widget action.
                Intent startMain = new Intent(Intent.ACTION_MAIN);
                startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startMain.addCategory(Intent.CATEGORY_HOME);
                startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(startMain);
            }
        });


    }

    @Override
    public void onSubmitAccessDialog(String oldPass) {

        // Posting through runOnUiThread keeps getDataFromIntent, which changes the window's soft
        // input mode and starts activities, on the UI thread whatever thread calls back.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                getDataFromIntent();
            }
        });


    }
}
