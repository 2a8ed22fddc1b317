/*
 * Hosts the audio recorder screen. It reads the note id, attachment id and action from its
 * arguments, forwards button taps to the presenter, and starts or stops the record and player
 * services when the presenter asks. On load it calls the presenter's init, which can start
 * recording at once, and on each resume defaultState restores the button layout. A back press
 * first asks the presenter whether a recording needs saving; if so, leaving is deferred until the
 * presenter calls onNoteUpdated or onNoteCancelUpdate, which trigger the activity's back handling
 * again.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.audio;

import ablack13.blackhole_core.utils.Logger;
import ablack13.blackhole_core.utils.generator.IdGenerator;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.services.AudioPlayerService;
import com.taldevo.nimbusnote.services.AudioRecordService;

import org.apache.commons.lang.time.DurationFormatUtils;

public class AudioRecorderFragment extends BaseFragment<AudioRecorderView, AudioRecordPresenter>
        implements AudioRecorderView, View.OnClickListener {

    /**
     * Key whose value is an ACTION enum name, read back with ACTION.valueOf.
     */
    public static final String ACTION_ARG = "action_arg";

    private TextView tvTime;
    private ProgressBar progressBar;
    private LinearLayout llTapToRecord;
    private LinearLayout llTapToStop;
    private LinearLayout llStopPlaying;
    private LinearLayout llPlayRecord;
    private ImageButton btnTapToRecord;
    private ImageButton btnTapToStop;
    private ImageButton btnStopPlaying;
    private ImageButton btnPlayRecord;
    private Button btnRecordAgain;

    private String noteGlobalId;
    private String attachmentGlobalId;
    private AudioRecorderView.ACTION action;

    /**
     * When the arguments carry no attachment id, getExtrasFromIntent generates a new one, so a new
     * attachment is recorded.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId, AudioRecorderView.ACTION action) {
        baseIntent.putExtra("note_global_id", noteGlobalId);
        baseIntent.putExtra(ACTION_ARG, action.name());
    }

    public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId, String attachmentGlobalId, AudioRecorderView.ACTION action) {
        baseIntent.putExtra("note_global_id", noteGlobalId);
        baseIntent.putExtra("attachment_global_id", attachmentGlobalId);
        baseIntent.putExtra(ACTION_ARG, action.name());
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_audio_record;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Closes the screen through the activity's back handling when the note id or action is
        // missing.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        }

    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        //noinspection ConstantConditions
        ToolbarLayoutView toolbar = ((ActualToolbarsInteraction) getContext())
                .getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];

        // The done icon closes through the activity's back handling; the delete item below routes
        // to the presenter's delete path instead.
        toolbar.setNavigation(R.drawable.ic_actionbar_donewhite, () -> getActivity().onBackPressed());
        toolbar.setTitle(getString(R.string.text_record_voice));
        toolbar.setMenu(R.menu.menu_audio_record, item -> {
            if (item.getItemId() ==  R.id.menu_delete) {
                getPresenter().deleteAttach();
            }
        });
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Runs after the base content load and may start a recording for a new audio note.
        getPresenter().init();
    }

    @Override
    public AudioRecordPresenter createPresenter() {
        return new AudioRecordPresenterImpl();
    }

    /**
     * All five buttons share this fragment as their click listener. The four containers are shown
     * or hidden by onUiModeChanged.
     */
    @Override
    public void initUI(View rootView) {
        tvTime = rootView.findViewById(R.id.tvTime_audio_record_activity);
        progressBar = rootView.findViewById(R.id.progressBar_record_audio_activity);

        btnRecordAgain = rootView.findViewById(R.id.btn_record_again);
        btnTapToRecord = rootView.findViewById(R.id.iv_tap_to_record_ico_audio_record_activity);
        btnTapToStop = rootView.findViewById(R.id.iv_tap_to_stop_ico_audio_record_activity);
        btnPlayRecord = rootView.findViewById(R.id.iv_play_record_ico_audio_record_activity);
        btnStopPlaying = rootView.findViewById(R.id.iv_stop_playing_ico_audio_record_activity);

        llTapToRecord = rootView.findViewById(R.id.ll_tap_to_record_container);
        llTapToStop = rootView.findViewById(R.id.ll_tap_to_stop_container);
        llPlayRecord = rootView.findViewById(R.id.ll_play_record_container);
        llStopPlaying = rootView.findViewById(R.id.ll_stop_playing_container);

        btnRecordAgain.setOnClickListener(this);
        btnTapToRecord.setOnClickListener(this);
        btnTapToStop.setOnClickListener(this);
        btnPlayRecord.setOnClickListener(this);
        btnStopPlaying.setOnClickListener(this);
    }

    /**
     * Returns false when there are no arguments or no note id. The action falls back to
     * EDIT_ADD_AUDIO, and an unknown name makes valueOf throw IllegalArgumentException. Example:
     * arguments holding only a note id give a generated attachment id and EDIT_ADD_AUDIO.
     */
    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {

            noteGlobalId = getArguments().getString("note_global_id");
            attachmentGlobalId = getArguments().getString("attachment_global_id", IdGenerator.get(IdGenerator.ID.ATTACHMENT));
            action = AudioRecorderView.ACTION.valueOf(getArguments().getString(AudioRecorderFragment.ACTION_ARG, AudioRecorderView.ACTION.EDIT_ADD_AUDIO.name()));

        }

        return noteGlobalId != null && action != null;
    }

    @Override
    public AudioRecorderView.ACTION getCurrentAction() {
        return action;
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public String getCurrentAttachId() {
        return attachmentGlobalId;
    }

    @Override
    public void startAudioRecordService() {
        // The service receives the same note and attachment ids that the presenter uses to find
        // the recorded file.
        Intent intent = AudioRecordService.getIntent(getActivity(), getCurrentNoteId(), getCurrentAttachId());
        getActivity().startService(intent);
    }

    @Override
    public void stopAudioRecordService() {
        // Stopping is skipped when the fragment has no activity.
        if (getActivity() != null) {
            getActivity().stopService(new Intent(getContext(), AudioRecordService.class));
        }
    }

    @Override
    public void startAudioPlayerService() {
        Intent intent = AudioPlayerService.getIntent(getActivity(), getCurrentNoteId(), getCurrentAttachId());
        getActivity().startService(intent);
    }

    @Override
    public void stopAudioPlayerService() {
        if (getActivity() != null) {
            getActivity().stopService(new Intent(getActivity(), AudioPlayerService.class));
        }
    }

    @Override
    public void onNoteUpdated() {
        // RESULT_OK tells the calling activity that the note changed. By this point the presenter
        // reports no pending change, so this back press is not intercepted.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onNoteCancelUpdate() {
        getActivity().onBackPressed();
    }

    @Override
    public void onAttachDeleted() {
        getActivity().onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the button layout from the services' current state, for example after the user
        // returns while a recording is still running.
        getPresenter().defaultState();
    }

    @Override
    public void onUiModeChanged(AudioRecorderView.MODE mode) {
        // Each mode makes exactly one of the four containers visible. DEFAULT does not touch
        // btnRecordAgain.
        switch (mode) {
            case DEFAULT:
                progressBar.setVisibility(View.INVISIBLE);
                // Zero milliseconds is shown as "00:00:00".
                tvTime.setText(DurationFormatUtils.formatDuration(0, "HH:mm:ss"));

                llTapToRecord.setVisibility(View.VISIBLE);

                llTapToStop.setVisibility(View.INVISIBLE);
                llPlayRecord.setVisibility(View.INVISIBLE);
                llStopPlaying.setVisibility(View.INVISIBLE);
                break;
            case START_RECORD:
                progressBar.setVisibility(View.INVISIBLE);

                llTapToStop.setVisibility(View.VISIBLE);

                btnRecordAgain.setVisibility(View.INVISIBLE);
                llTapToRecord.setVisibility(View.INVISIBLE);
                llPlayRecord.setVisibility(View.INVISIBLE);
                llStopPlaying.setVisibility(View.INVISIBLE);
                break;
            case STOP_PLAY:
                progressBar.setVisibility(View.INVISIBLE);

                llPlayRecord.setVisibility(View.VISIBLE);
                btnRecordAgain.setVisibility(View.VISIBLE);

                llTapToRecord.setVisibility(View.INVISIBLE);
                llTapToStop.setVisibility(View.INVISIBLE);
                llStopPlaying.setVisibility(View.INVISIBLE);
                break;
            case START_PLAY:
                btnRecordAgain.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);

                llTapToRecord.setVisibility(View.INVISIBLE);
                llTapToStop.setVisibility(View.INVISIBLE);
                llPlayRecord.setVisibility(View.INVISIBLE);
                llStopPlaying.setVisibility(View.VISIBLE);
                break;
            case STOP_RECORD:
                // Progress and max are reset so the bar starts empty; the next playback callback
                // sets a new max.
                progressBar.setProgress(0);
                progressBar.setMax(0);
                progressBar.setVisibility(View.INVISIBLE);

                llTapToRecord.setVisibility(View.INVISIBLE);
                llTapToStop.setVisibility(View.INVISIBLE);

                llStopPlaying.setVisibility(View.INVISIBLE);
                llPlayRecord.setVisibility(View.VISIBLE);
                btnRecordAgain.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRecordTimeChanged(String formatTime) {
        tvTime.setText(formatTime);
    }

    @Override
    public void onPlayTimeChanged(int currTime, int durationTime, String formatTimeStr) {
        // The max is set before the progress because the progress bar clamps progress to the
        // current max.
        progressBar.setMax( durationTime);
        progressBar.setProgress (currTime);
        tvTime.setText(formatTimeStr);
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId()) {
            case R.id.btn_record_again:
                getPresenter().recordAgain();
                break;
            case R.id.iv_tap_to_record_ico_audio_record_activity:
                getPresenter().startRecord();
                break;
            case R.id.iv_tap_to_stop_ico_audio_record_activity:
                getPresenter().stopRecord();
                break;
            case R.id.iv_play_record_ico_audio_record_activity:
                getPresenter().play();
                break;
            case R.id.iv_stop_playing_ico_audio_record_activity:
                getPresenter().stopPlay();
                break;
        }
    }

    /**
     * Returns true to keep the screen open while the presenter saves. Otherwise the base fragment
     * decides.
     */
    @Override
    public boolean onBackPressed() {

        boolean handled;
        Logger.d("onBackPressed", "onBackPressed1");
        if (getPresenter().isAttachChanged()) {
            getPresenter().updateNote();
            handled = true;
            Logger.d("onBackPressed", "onBackPressed2");
        } else {
            Logger.d("onBackPressed", "onBackPressed3");
            handled = super.onBackPressed();
        }

        return handled;
    }
}
