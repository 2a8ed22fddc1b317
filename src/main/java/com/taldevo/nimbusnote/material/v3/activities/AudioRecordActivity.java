/*
 * Records a voice clip for a note and saves it as an audio attachment. The launch intent's action
 * picks an existing note (116) or a new audio note (114) and supplies the Note, and a fresh
 * attachment id is generated; both survive recreation. Taps go through changeUiElements, which
 * switches the visible buttons and starts or stops AudioRecordService or AudioPlayerService, whose
 * static isRunning flags also let onResume rebuild the layout. One receiver, live from onResume to
 * onStop, shows elapsed time and playback progress. Leaving either writes the attachment row and
 * marks the note unsynced on a worker thread, or deletes the .amr file.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.broadcastreceivers.IntentBroadcastConstants;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.service.AudioPlayerService;
import co.lorretia.note.service.AudioRecordService;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import icepick.Icepick;

import java.io.File;

import org.apache.commons.lang.time.DurationFormatUtils;

/**
 * There are three exits: the toolbar navigation icon saves when something was recorded, the back
 * key asks through a dialog, and the delete menu item discards.
 */
public class AudioRecordActivity extends NimbusActivity implements View.OnClickListener {

    /**
     * Mode codes used as case labels in changeUiElements; callers pass the mode to enter, not the
     * one being left.
     */
    private final int DEFAULT_MODE = 0;
    private final int START_RECORD_MODE = 1;
    private final int STOP_RECORD_MODE = 2;
    private final int START_PLAY_MODE = 3;
    private final int STOP_PLAY_MODE = 4;

    /**
     * Target note, read from the NOTE intent extra or restored from the saved bundle; null after
     * restore means first launch, so onCreate then reads the intent. Its global id goes to both
     * services, into the file name and into both database rows.
     */
    private Note note;

    /**
     * Generated once per intent read and reused for every recording on this screen, so a second
     * recording gets the same ids; with note id N1 and this id A9 the file is N1_A9.amr in the
     * user's attachment folder.
     */
    private String attachementGlobalId;

    /**
     * Read by onResume: 114 starts recording at once, and anything else, including 0 when no known
     * action arrived, shows the idle layout.
     */
    private int currentIntentAction; // can be:
    // 116 - add audio attachement to existing note,
    // 114 - new audio note

    private boolean isNewNote;

    /**
     * Set when a recording is stopped or when a service is found running at exit; it decides
     * whether leaving saves the attachment and whether discarding deletes the file. It is saved in
     * the bundle so rotation keeps it.
     */
    private boolean isRecordered = false;

    /**
     * Holds the mode the next tap leads to; entering START_RECORD_MODE, for example, stores
     * STOP_RECORD_MODE. Written only in changeUiElements.
     */
    private int currentAction = DEFAULT_MODE;


    private Toolbar toolbar;
    /**
     * Replaced with a new instance on every onResume; onStop unregisters the current one.
     */
    private BroadcastReceiver broadcastReceiver;
    private ImageButton btnTapToRecord;
    private ImageButton btnTapToStop;
    private ImageButton btnPlayRecord;
    private ImageButton btnStopPlaying;
    private LinearLayout llTapToRecord;
    private LinearLayout llTapToStop;
    private LinearLayout llPlayRecord;
    private LinearLayout llStopPlaying;
    private Button btnRecordAgain;
    private TextView tvTime;
    private ProgressBar progressBar;

    /**
     * Fetched lazily from App by the two write methods, which run on a worker thread.
     */
    private DBOperation dbOperation;

    /**
     * Saves the fields under the same keys that onCreate reads back; note goes in as a
     * Serializable, so Note must stay serializable for rotation to work.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
        outState.putSerializable("note", note);
        outState.putString("attachementGlobalId", attachementGlobalId);
        outState.putInt("currentIntentAction", currentIntentAction);
        outState.putBoolean("isNewNote", isNewNote);
        outState.putBoolean("isRecordered", isRecordered);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);
        // Runs only on recreation: it restores what onSaveInstanceState wrote, so the same note
        // and attachment id survive and no new id is generated.
        if (savedInstanceState != null) {
            note = (Note) savedInstanceState.getSerializable("note");
            attachementGlobalId = savedInstanceState.getString("attachementGlobalId");
            currentIntentAction = savedInstanceState.getInt("currentIntentAction");
            isNewNote = savedInstanceState.getBoolean("isNewNote");
            isRecordered = savedInstanceState.getBoolean("isRecordered");
        }

        // Views must be looked up before the toolbar and listener setup, which use the fields that
        // initUI fills.
        setContentView(R.layout.activity_audio_record_material);
        initUI();
        initToolbar();
        initListeners();

        // Default result is CANCELED; only the save paths and onBackPressed replace it with OK.
        setResult(Activity.RESULT_CANCELED);

        if (note == null) { // data not restored yet, read it from the intent
            initDataFromIntent(getIntent());
        }
    }

    /**
     * The navigation icon acts as Done: it stops any running service and then saves if anything
     * was recorded; the menu's delete item discards instead.
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /***********************************************************************
                 * @STOP_AUDIO_RECORD_SERVICE              ****
                 */
                if (AudioRecordService.isRunning) {
                    // A running recorder means audio exists even if the user never tapped stop, so
                    // it counts as recorded, and stopping it lets saving go ahead.
                    isRecordered = true;
                    // stop Audio Record Service
                    stopService(new Intent(getApplicationContext(), AudioRecordService.class));
                } // AudioRecordService.isRunning
				/***********************************************************************
				 * END: @STOP_AUDIO_RECORD_SERVICE         ****
				 */

                /***********************************************************************
                 * @STOP_AUDIO_PLAYER_SERVICE              ****
                 */
                if (AudioPlayerService.isRunning) {
                    // A running player also marks the clip as recorded before it is stopped.
                    isRecordered = true;
                    // stop Audio Player Service
                    stopService(new Intent(getApplicationContext(),
                            AudioPlayerService.class));
                } // AudioPlayerService.isRunning
				/***********************************************************************
				 * END: @STOP_AUDIO_PLAYER_SERVICE         ****
				 */

                if (isRecordered) {
                    // Database writes run on a worker thread; the result and finish are posted
                    // back to the UI thread through btnRecordAgain.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // add audio attachement to list of attachements
                            addAttachement();
                            // The attachment row is written before the note row is marked
                            // unsynced.
                            updateNote();

                            btnRecordAgain.post(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        // This 500 ms pause runs inside the posted runnable, that
                                        // is on the UI thread, before OK is set and the screen
                                        // closes.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            });
                        }
                    }).start();
                } else {
                    // Nothing was recorded, so the screen closes with the CANCELED result set in
                    // onCreate.
                    finish();
                }

            }
        });
        ToolbarHelper.removeAllViews(toolbar);
        ToolbarHelper.setTitle(this, toolbar, getString(R.string.text_record_voice));

        toolbar.inflateMenu(R.menu.menu_audio_record);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Delete stops the services, removes any recorded file and closes without writing
                // a row.
                if (item.getItemId() == R.id.menu_delete) {
                    deleteAudioAttach();
                }
                // Returns true for every item, so each click counts as handled.
                return true;
            }
        });
    }

    /**
     * Maps the launch action to a mode; both branches read the NOTE extra and generate a new
     * attachment id, and differ only in isNewNote and the 114/116 code.
     */
    private void initDataFromIntent(Intent intent) {
        // With no extras, or an action matching neither string, note stays null and
        // currentIntentAction stays 0.
        if (intent.getExtras() != null) {
            Bundle bundleExtras = intent.getExtras();
            String action = intent.getAction();
            if (action
                    .equalsIgnoreCase("com.bvblogic.nimbusnote.activities.audiorecordactivity.ADD_AUDIO_ATTACHEMENT")) {
                // add audio attachement to an existing note
                isNewNote = false;
                currentIntentAction = 116;
                note = (Note) getIntent().getSerializableExtra("NOTE");

                // Runs only when note was not restored, so a rotated screen keeps its original
                // attachment id and file name.
                attachementGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
            } else if (action
                    .equalsIgnoreCase("com.bvblogic.nimbusnote.activities.audiorecordactivity.NEW_AUDIO_NOTE")) {
                // create audio attachement as new note
                isNewNote = true;
                // 114 makes onResume start recording immediately.
                currentIntentAction = 114;
                note = (Note) getIntent().getSerializableExtra("NOTE");

                attachementGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
            }
        }

    }

    private void initUI() {

        toolbar = findViewById(R.id.toolbar);
        tvTime = findViewById(R.id.tvTime_audio_record_activity);
        progressBar = findViewById(R.id.progressBar_record_audio_activity);

        btnRecordAgain = findViewById(R.id.btn_record_again);
        btnTapToRecord = findViewById(R.id.iv_tap_to_record_ico_audio_record_activity);
        btnTapToStop = findViewById(R.id.iv_tap_to_stop_ico_audio_record_activity);
        btnPlayRecord = findViewById(R.id.iv_play_record_ico_audio_record_activity);
        btnStopPlaying = findViewById(R.id.iv_stop_playing_ico_audio_record_activity);

        llTapToRecord = findViewById(R.id.ll_tap_to_record_container);
        llTapToStop = findViewById(R.id.ll_tap_to_stop_container);
        llPlayRecord = findViewById(R.id.ll_play_record_container);
        llStopPlaying = findViewById(R.id.ll_stop_playing_container);
    }

    /**
     * Init button listeners
     */
    private void initListeners() {
        // All five buttons share the activity's onClick, which dispatches by view id.
        btnRecordAgain.setOnClickListener(this);
        btnTapToRecord.setOnClickListener(this);
        btnTapToStop.setOnClickListener(this);
        btnPlayRecord.setOnClickListener(this);
        btnStopPlaying.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps each button to the mode to enter; record-again reuses START_RECORD_MODE, so the new
        // clip is recorded with the same note and attachment ids as the previous one.
        switch (v.getId()) {
            case R.id.btn_record_again:
                changeUiElements(START_RECORD_MODE, true);
                break;

            case R.id.iv_tap_to_record_ico_audio_record_activity:
                changeUiElements(START_RECORD_MODE, true);
                break;

            case R.id.iv_tap_to_stop_ico_audio_record_activity:
                changeUiElements(STOP_RECORD_MODE, true);
                break;

            case R.id.iv_play_record_ico_audio_record_activity:
                changeUiElements(START_PLAY_MODE, true);
                break;
            case R.id.iv_stop_playing_ico_audio_record_activity:
                changeUiElements(STOP_PLAY_MODE, true);
                break;
            default:
                break;
        }
    }

    /**
     * Set visibility for layout/button etc elements to implement one button
     * function for multiple actions, and start or stop the matching service
     *
     * @param action         - action like "start record", "stop record", "play", "stop
     *                       playing"
     * @param startStopIntet - true when the action was made by the user
     */

    void changeUiElements(int action, boolean startStopIntet) {

        // Each case sets which of the four containers and the record-again button show, stores the
        // follow-on mode in currentAction, and starts or stops the matching service. onResume
        // calls it with false to rebuild the layout from service state.
        switch (action) {
            case DEFAULT_MODE:
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                // The elapsed label resets to 00:00:00; formatDuration takes milliseconds.
                tvTime.setText(DurationFormatUtils.formatDuration(0, "HH:mm:ss"));
                llTapToRecord.setVisibility(LinearLayout.VISIBLE);
                llTapToStop.setVisibility(LinearLayout.INVISIBLE);
                llPlayRecord.setVisibility(LinearLayout.INVISIBLE);
                llStopPlaying.setVisibility(LinearLayout.INVISIBLE);

                currentAction = START_RECORD_MODE;

                break;
            case START_RECORD_MODE:
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                llTapToStop.setVisibility(LinearLayout.VISIBLE);
                btnRecordAgain.setVisibility(Button.INVISIBLE);
                llTapToRecord.setVisibility(LinearLayout.INVISIBLE);
                llPlayRecord.setVisibility(LinearLayout.INVISIBLE);
                llStopPlaying.setVisibility(LinearLayout.INVISIBLE);

                currentAction = STOP_RECORD_MODE;

                // The static flag guard keeps onResume, which re-enters this mode while recording,
                // from starting a second recording; the service gets the note and attachment ids
                // as extras.
                if (!AudioRecordService.isRunning) {
                    // start Audio Record Service
                    Intent intent = new Intent(getApplicationContext(),
                            AudioRecordService.class);
                    intent.putExtra("note_global_id",
                            note.getGlobalId());
                    intent.putExtra(
                            "attachment_global_id",
                            attachementGlobalId);
                    startService(intent);
                }

                break;
            case STOP_RECORD_MODE: {
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                llPlayRecord.setVisibility(LinearLayout.VISIBLE);
                btnRecordAgain.setVisibility(Button.VISIBLE);
                llTapToRecord.setVisibility(LinearLayout.INVISIBLE);
                llTapToStop.setVisibility(LinearLayout.INVISIBLE);
                llStopPlaying.setVisibility(LinearLayout.INVISIBLE);

                currentAction = START_PLAY_MODE;

                // From here on, leaving saves the clip and discarding deletes its file.
                isRecordered = true;

                // stop Audio Record Service
                stopService(new Intent(getApplicationContext(),
                        AudioRecordService.class));
            }
            break;
            case START_PLAY_MODE: {
                // The progress bar shows only during playback; its max and progress come from
                // player broadcasts.
                progressBar.setVisibility(ProgressBar.VISIBLE);
                llTapToRecord.setVisibility(LinearLayout.INVISIBLE);
                llTapToStop.setVisibility(LinearLayout.INVISIBLE);
                llPlayRecord.setVisibility(LinearLayout.INVISIBLE);
                llStopPlaying.setVisibility(LinearLayout.VISIBLE);

                currentAction = STOP_PLAY_MODE;

                // Same guard as for recording; the player gets the same ids as the recorder.
                if (!AudioPlayerService.isRunning) {
                    // start Audio Player Service
                    Intent intent = new Intent(getApplicationContext(),
                            AudioPlayerService.class);
                    intent.putExtra("note_global_id",
                            note.getGlobalId());
                    intent.putExtra(
                            "attachment_global_id",
                            attachementGlobalId);
                    startService(intent);
                } // !AudioPlayerService.isRunning

            }
            break;
            case STOP_PLAY_MODE: {
                // Progress and max reset to 0 so the next playback starts from an empty bar.
                progressBar.setProgress(0);
                progressBar.setMax(0);
                progressBar.setVisibility(ProgressBar.INVISIBLE);
                llTapToRecord.setVisibility(LinearLayout.INVISIBLE);
                llTapToStop.setVisibility(LinearLayout.INVISIBLE);
                llStopPlaying.setVisibility(LinearLayout.INVISIBLE);
                llPlayRecord.setVisibility(LinearLayout.VISIBLE);
                btnRecordAgain.setVisibility(Button.VISIBLE);

                // The next tap plays again, and record-again is visible too.
                currentAction = START_PLAY_MODE;

                // stop Audio Player Service
                stopService(new Intent(getApplicationContext(),
                        AudioPlayerService.class));
            }
            break;
        } // switch(action)
    }

    @Override
    protected void onResume() {
        super.onResume();

        /**
         * Restore layout of buttons from the current service state
         */
        if (AudioRecordService.isRunning) {
            // Services keep running while the activity is stopped, so their static flags decide
            // the layout on return; the start guard sees the service running, so this call only
            // redraws.
            changeUiElements(START_RECORD_MODE, false);
            // endTime is narrowed from long to int for the bar's max.
            progressBar.setMax((int) AudioRecordService.endTime);
        } else if (AudioPlayerService.isRunning) {
            // The playback bar is restored from the player's static duration and position, both
            // narrowed to int.
            changeUiElements(START_PLAY_MODE, false);
            progressBar.setVisibility(ProgressBar.VISIBLE);
            progressBar.setMax((int) AudioPlayerService.durationTime);
            progressBar.setProgress((int) AudioPlayerService.currentTime);

        } else if (!AudioPlayerService.isRunning
                && !AudioRecordService.isRunning) {
            // check if user already recordered voice
            if (isRecordered) {
                // Recorded but idle: show play and record-again.
                changeUiElements(STOP_RECORD_MODE, false);
            } else {
                // check if user came to create a new audio note
                if (currentIntentAction == 114) {
                    // start recording right away
                    changeUiElements(START_RECORD_MODE, false);
                } else {
                    // An existing note, or no recognised action, shows only the tap-to-record
                    // button.
                    changeUiElements(DEFAULT_MODE, false);
                }
            }
        }

        // Registered on every resume and paired with the unregister in onStop.
        registerBroadcastReceivers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterBroadcastReceivers();
    }

    /**
     * Register receivers to recieve some data from services
     */
    private void registerBroadcastReceivers() {

        // One receiver handles all five broadcasts by action name. Each handled branch reads its
        // extra on a new thread and queues view changes with btnRecordAgain.post, which runs them
        // on the UI thread.
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, final Intent intent) {

                if (intent.getAction()
                        .equalsIgnoreCase(
                                IntentBroadcastConstants.AUDIO_RECORD_CURRENT_TIME_RECEIVER)) {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The recorder's elapsed time in ms, or 0 if missing; 75000 formats as
                            // 00:01:15.
                            final String strTime = DurationFormatUtils.formatDuration(
                                    intent.getLongExtra("AUDIO_CURRENT_TIME", 0), "HH:mm:ss");
                            btnRecordAgain.post(new Runnable() {
                                @Override
                                public void run() {
                                    tvTime.setText(strTime);
                                }
                            });
                            // Requests a garbage collection after each tick; the JVM may ignore
                            // it.
                            Runtime.getRuntime().gc();
                        }
                    });

                    thread.start();

                } else if (intent.getAction().equalsIgnoreCase(
                        IntentBroadcastConstants.AUDIO_RECORD_MAX_TIME_RECEIVER)) {

                } else if (intent.getAction().equalsIgnoreCase(
                        IntentBroadcastConstants.AUDIO_PLAYER_CURRENT_TIME)) {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The player position in ms drives both the bar and the label, so the
                            // bar's max from AUDIO_PLAYER_MAX_TIME must use the same unit; 3500,
                            // for example, shows 00:00:03.
                            final long currentTime = intent.getExtras().getLong(
                                    "AUDIO_PLAYER_CURRENT_TIME");
                            final String time = DurationFormatUtils.formatDuration(currentTime, "HH:mm:ss");
                            btnRecordAgain.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress((int) currentTime);
                                    tvTime.setText(time);
                                }
                            });
                        }
                    });
                    thread.start();
                } else if (intent.getAction().equalsIgnoreCase(
                        IntentBroadcastConstants.AUDIO_PLAYER_MAX_TIME)) {
                    Thread thread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Sets the bar's upper bound when the player reports the clip length.
                            final long maxTime = intent.getExtras().getLong(
                                    "AUDIO_PLAYER_MAX_TIME");
                            btnRecordAgain.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setMax((int) maxTime);
                                }
                            });
                        }
                    });
                    thread.start();
                } else if (intent.getAction().equalsIgnoreCase(
                        IntentBroadcastConstants.AUDIO_PLAYER_COMPLETED)) {
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            btnRecordAgain.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Playback finished: same path as tapping stop, which also
                                    // stops the player service and resets the bar.
                                    changeUiElements(STOP_PLAY_MODE, true);
                                }
                            });
                        }
                    });
                    thread.start();
                }

            }
        };

        // AUDIO_RECORD_CURRENT_TIME_RECEIVER
        IntentFilter audioRecordCurrentTimeFilter = new IntentFilter(
                IntentBroadcastConstants.AUDIO_RECORD_CURRENT_TIME_RECEIVER);
        // The same receiver is registered under five filters; the single unregisterReceiver in
        // onStop removes all of them.
        registerReceiver(broadcastReceiver, audioRecordCurrentTimeFilter);

        // AUDIO_RECORD_MAX_TIME_RECEIVER
        IntentFilter audioRecordMaxTimeFilter = new IntentFilter(
                IntentBroadcastConstants.AUDIO_RECORD_MAX_TIME_RECEIVER);
        registerReceiver(broadcastReceiver, audioRecordMaxTimeFilter);

        // AUDIO_PLAYER_MAX_TIME
        IntentFilter audioPlayerMaxTimeFilter = new IntentFilter(
                IntentBroadcastConstants.AUDIO_PLAYER_MAX_TIME);
        registerReceiver(broadcastReceiver, audioPlayerMaxTimeFilter);

        // AUDIO_PLAYER_CURRENT_TIME
        IntentFilter audioPlayerCurrentTimeFilter = new IntentFilter(
                IntentBroadcastConstants.AUDIO_PLAYER_CURRENT_TIME);
        registerReceiver(broadcastReceiver, audioPlayerCurrentTimeFilter);

        // AUDIO_PLAYER_COMPLETED
        IntentFilter audioPlayerCompletedFilter = new IntentFilter(
                IntentBroadcastConstants.AUDIO_PLAYER_COMPLETED);
        registerReceiver(broadcastReceiver, audioPlayerCompletedFilter);
    }

    /**
     * Mark the note as not synced and update its change date.
     */
    private void updateNote() {
        // Marks the note unsynced and stamps date_updated in seconds, keyed by global_id; runs on
        // a worker thread after addAttachement.
        ContentValues values = new ContentValues();

        values.put("global_id", note.getGlobalId());
        values.put("is_synced", "false");
        values.put("date_updated",
                DateTime.getCurrentTimeInSeconds());

        // Both write methods repeat this lazy fetch and open check, so either can run first on a
        // fresh activity.
        if (dbOperation == null) {
            dbOperation = App.getDBOperation();
        }
        if (!dbOperation.isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }

        // *NOTE update
        dbOperation.updateNote(values, SyncLog.WRITE_FALSE);

    }

    private void addAttachement() {
        ContentValues values = new ContentValues();

        values.put("parent_id", note.getGlobalId());
        values.put("global_id", attachementGlobalId);
        values.put("date_added", DateTime.getCurrentTimeInSeconds());
        values.put("location", "");
        // create audio file path for attachement
        values.put("loc_path", "file://" + Account.getUserAttachementPhotoFolderPath()
                + note.getGlobalId() + "_" + attachementGlobalId + ".amr");
        // Stored as type document with format audio/amr; size is written as 0.
        values.put("type", "document");
        values.put("type_extra", "");
        values.put("size", "0");
        values.put("format", "audio/amr");
        values.put("in_list", "1");
        values.put("display_name", "Audio " + DateTime.getDateFromSeconds((System
                .currentTimeMillis() + "")) + ".amr");

        // unique user*
        values.put("unique_user_name",
                Account.UNIQUE_USER_NAME);

        if (dbOperation == null) {
            dbOperation = App.getDBOperation();
        }
        if (!dbOperation.isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }
        // The attachment write passes SyncLog.WRITE_TRUE, while the note write passes WRITE_FALSE.
        dbOperation.updateAttach(values, SyncLog.WRITE_TRUE);
        values.clear();
    }

    /**
     * Unregister broadcast receivers. Operation must be done by the API every
     * time you use registerReceiver().
     */
    private void unregisterBroadcastReceivers() {
        // Must follow a matching registerReceiver; onResume and onStop keep the pair.
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * A running service counts as recorded; with a recording the result becomes OK and a dialog
     * asks whether to save, otherwise the default back action closes with CANCELED.
     */
    @Override
    public void onBackPressed() {
        if (AudioRecordService.isRunning) {
            isRecordered = true;
        }
        if (AudioPlayerService.isRunning) {
            isRecordered = true;
        }

        if (isRecordered) {
            setResult(Activity.RESULT_OK);
            showExitDialog();
        } else {
            super.onBackPressed();
        }

    }

    private void showExitDialog() {
        // The dialog theme follows ThemeUtils' dark-theme flag.
        Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;
        new MaterialDialog.Builder(this)
                .theme(theme)
                .title(getString(R.string.text_save_audio))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .callback(new MaterialDialog.ButtonCallback() {

                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Save path: it stops the services, writes the attachment and note rows on
                        // a worker thread, then posts finish.
                        setResult(Activity.RESULT_OK);

                        if (AudioRecordService.isRunning) {
                            isRecordered = true;
                            // stop Audio Record Service
                            stopService(new Intent(getApplicationContext(),
                                    AudioRecordService.class));
                        } // AudioRecordService.isRunning

                        if (AudioPlayerService.isRunning) {
                            isRecordered = true;
                            // stop Audio Player Service
                            stopService(new Intent(getApplicationContext(),
                                    AudioPlayerService.class));
                        } // AudioPlayerService.isRunning

                        if (isRecordered) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // add audio attachement to list of
                                    // attachements
                                    addAttachement();
                                    updateNote();

                                    try {
                                        // Here the 500 ms pause runs on the worker thread, after
                                        // the writes and before finish is posted.
                                        Thread.sleep(500);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }

                                    btnRecordAgain.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            finish();
                                        }
                                    });
                                }
                            }).start();

                        } else {

                            if (AudioRecordService.isRunning) {
                                isRecordered = true;
                                // stop Audio Record Service
                                stopService(new Intent(getApplicationContext(),
                                        AudioRecordService.class));
                            } // AudioRecordService.isRunning

                            if (AudioPlayerService.isRunning) {
                                isRecordered = true;
                                // stop Audio Player Service
                                stopService(new Intent(getApplicationContext(),
                                        AudioPlayerService.class));
                            } // AudioPlayerService.isRunning

                            // delete audio file
                            if (isRecordered) {
                                // The path is built from the same folder and name as loc_path in
                                // addAttachement.
                                File file = new File(
                                        Account.getUserAttachementPhotoFolderPath(),
                                        note.getGlobalId() + "_"
                                                + attachementGlobalId + ".amr");
                                if (file.exists()) {
                                    file.delete();
                                }
                            }

                            btnRecordAgain.post(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            });
                        }
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                        // Cancel discards: the services are stopped, the file is deleted and the
                        // screen closes; no rows are written.
                        deleteAudioAttach();
                    }
                }).show();
    }

    private void deleteAudioAttach() {
        // Discard path: services are stopped first, then the file is deleted only if something was
        // recorded. No database row exists yet, because only the save paths call addAttachement.
        if (AudioRecordService.isRunning) {
            isRecordered = true;
            // stop Audio Record Service
            stopService(new Intent(getApplicationContext(), AudioRecordService.class));
        }
        if (AudioPlayerService.isRunning) {
            isRecordered = true;
            // stop Audio Player Service
            stopService(new Intent(getApplicationContext(), AudioPlayerService.class));
        }

        if (isRecordered) {
            File file = new File(Account.getUserAttachementPhotoFolderPath(),
                    note.getGlobalId() + "_" + attachementGlobalId + ".amr");
            if (file.exists()) {
                file.delete();
            }
        }
        // finish is posted, so it runs after this method returns.
        btnRecordAgain.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    @Override
    protected boolean isTranslucentActivity() {
        // Answers NimbusActivity's translucency hook with false.
        return false;
    }
}
