/*
 * Hosts the audio recorder screen: it reads the note id, attachment id and action from its
 * arguments, maps the presenter's UI modes onto four control groups and a progress bar, and starts
 * or stops the record and playback services on request. Button taps and the toolbar's done and
 * delete items go to the presenter, which answers through the view callbacks here. A back press is
 * intercepted while a recording is unsaved: the presenter saves it, and the screen closes later
 * from onNoteUpdated or onNoteCancelUpdate.
 */
package co.lorretia.note.fragment.audio;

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

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.generator.IdGenerator;
import co.lorretia.note.service.AudioPlayerService;
import co.lorretia.note.service.AudioRecordService;

import com.bvblogic.nimbusnote.R;

import org.apache.commons.lang.time.DurationFormatUtils;

public class AudioRecorderFragment extends BaseFragment<AudioRecorderView, AudioRecordPresenter> implements AudioRecorderView, View.OnClickListener {

    /**
     * Argument key holding the ACTION name; getExtrasFromIntent turns it back into the enum with
     * valueOf.
     */
    public static final String ACTION_ARG = "action_arg";

    private String noteGlobalId;
    private String attachmentGlobalId;
    private AudioRecorderView.ACTION action;

    private ImageButton btnTapToRecord;
    private ImageButton btnTapToStop;
    private ImageButton btnPlayRecord;
    private ImageButton btnStopPlaying;

    private Button btnRecordAgain;

    private ProgressBar progressBar;
    private TextView tvTime;

    private LinearLayout llTapToRecord;
    private LinearLayout llTapToStop;
    private LinearLayout llPlayRecord;
    private LinearLayout llStopPlaying;

    /**
     * Leaves out the attachment id, so getExtrasFromIntent generates a fresh attachment id for the
     * recording.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId, ACTION action) {
        baseIntent.putExtra("note_global_id", noteGlobalId);
        baseIntent.putExtra(ACTION_ARG, action.name());
    }

    /**
     * The form OpenFragmentManager uses when an activity opens the recorder. The recorder treats
     * every note alike, so isMyNote adds nothing to the extras.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId, ACTION action, boolean isMyNote) {
        addExtrasToBaseIntent(baseIntent, noteGlobalId, action);
    }

    /**
     * Passing an existing attachment id makes the file checks, playback and saving use that
     * attachment's id instead of a fresh one.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId, String attachmentGlobalId, ACTION action) {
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

        // A missing note id or action closes the screen straight away through the activity's back
        // handling.
        if (getExtrasFromIntent())
            getActivity().onBackPressed();
    }


    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // Takes the first toolbar of the standalone set; the done icon acts as a back press, so
        // leaving through it ends the same way as the back key.
        ToolbarLayoutView toolbar = ((ActualToolbarsInteraction) getContext())
                .getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbar.setNavigation(R.drawable.ic_actionbar_donewhite, () -> {
            getActivity().onBackPressed();
        });
        toolbar.setTitle(getString(R.string.text_record_voice));
        toolbar.setMenu(R.menu.menu_audio_record, item -> {
            // Only the delete item is handled; the presenter stops any running service and removes
            // the recording.
            if (item.getItemId() == R.id.menu_delete) {
                getPresenter().deleteAttach();
            }
        });
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        // init may start recording at once for a new audio note.
        getPresenter().init();
    }

    @Override
    public AudioRecordPresenter createPresenter() {
        return new AudioRecordPresenterImpl();
    }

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

        // All five buttons share onClick, which dispatches on the view id.
        btnRecordAgain.setOnClickListener(this);
        btnTapToRecord.setOnClickListener(this);
        btnTapToStop.setOnClickListener(this);
        btnPlayRecord.setOnClickListener(this);
        btnStopPlaying.setOnClickListener(this);
    }


    // Returns true when the required arguments are missing
    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString("note_global_id");
            // The default id is generated on every call, even when an attachment id is present,
            // but it is used only when the key is absent.
            attachmentGlobalId = getArguments().getString("attachment_global_id", IdGenerator.get(IdGenerator.ID.ATTACHMENT));
            // Without an action argument the screen behaves as EDIT_ADD_AUDIO; an unknown name
            // makes valueOf throw IllegalArgumentException.
            String actionStr = getArguments().getString(ACTION_ARG, ACTION.EDIT_ADD_AUDIO.name());

            action = AudioRecorderView.ACTION.valueOf(actionStr);
        }

        // action can be null only when there are no arguments. Example: arguments with a note id
        // and no action give EDIT_ADD_AUDIO and return false.
        return (noteGlobalId == null || action == null);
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
        // The intent carries the current note and attachment ids; from API 26 on the service is
        // started as a foreground service, below that as a plain service.
        Intent i = AudioRecordService.getIntent(getActivity(), getCurrentNoteId(), getCurrentAttachId());
        if (getActivity() != null) {
            if (DeviceUtils.isOreoV26()) {
                getActivity().startForegroundService(i);
            } else {
                getActivity().startService(i);
            }
        }
    }

    @Override
    public void stopAudioRecordService() {
        if (getActivity() != null) {
            // Stopping needs only the service class, not the ids that were used to start it.
            getActivity().stopService(new Intent(getContext(), AudioRecordService.class));
        }
    }

    @Override
    public void startAudioPlayerService() {
        Intent i = AudioPlayerService.getIntent(getActivity(), getCurrentNoteId(), getCurrentAttachId());

        if (getActivity() != null) {
            if (DeviceUtils.isOreoV26()) {
                getActivity().startForegroundService(i);
            } else {
                getActivity().startService(i);
            }
        }
    }

    @Override
    public void stopAudioPlayerService() {
        if (getActivity() !=null) {
            getActivity().stopService(new Intent(getActivity(), AudioPlayerService.class));
        }
    }


    @Override
    public void onNoteUpdated() {
        // RESULT_OK tells the caller the note changed; the cancel and delete paths close without
        // setting a result.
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
        // Re-syncs the controls with the services' running state each time the screen comes back,
        // for example showing the stop control if a recording kept running meanwhile.
        getPresenter().defaultState();
    }

    @Override
    public void onUiModeChanged(MODE mode) {
        // Each mode shows exactly one of the four control groups; DEFAULT leaves btnRecordAgain as
        // it was.
        switch (mode) {
            case DEFAULT:
                progressBar.setVisibility(View.INVISIBLE);
                // Resets the time text to 00:00:00.
                tvTime.setText(DurationFormatUtils.formatDuration(0, "HH:mm:ss"));

                llTapToRecord.setVisibility(View.VISIBLE);
                llTapToStop.setVisibility(View.INVISIBLE);
                llPlayRecord.setVisibility(View.INVISIBLE);
                llStopPlaying.setVisibility(View.INVISIBLE);
                break;
            case START_RECORD:
                // The time text is left as it is here; onRecordTimeChanged fills it while the
                // recording runs.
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
                // Progress and max go to 0 so a later playback starts from an empty bar.
                progressBar.setProgress(0);
                progressBar.setMax(0);
                progressBar.setVisibility(View.INVISIBLE);

                llTapToRecord.setVisibility(View.INVISIBLE);
                llTapToStop.setVisibility(View.INVISIBLE);
                llStopPlaying.setVisibility(View.INVISIBLE);

                llPlayRecord.setVisibility(View.VISIBLE);
                btnRecordAgain.setVisibility(View.VISIBLE);

                break;
        }
    }

    @Override
    public void onRecordTimeChanged(String formatTime) {
        tvTime.setText(formatTime);
    }

    @Override
    public void onPlayTimeChanged(int currTime, int durationTime, String formatTimeStr) {
        // Max is set before progress because ProgressBar clamps progress to the current max: after
        // STOP_RECORD has set max to 0, setting progress 5000 first would be clamped to 0.
        progressBar.setMax(durationTime);
        progressBar.setProgress(currTime);
        tvTime.setText(formatTimeStr);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_record_again:
                getPresenter().recordAgain();
                break;
            case R.id.iv_play_record_ico_audio_record_activity:
                getPresenter().play();
                break;
            case R.id.iv_stop_playing_ico_audio_record_activity:
                getPresenter().stopPlay();
                break;
            case R.id.iv_tap_to_record_ico_audio_record_activity:
                getPresenter().startRecord();
                break;
            case R.id.iv_tap_to_stop_ico_audio_record_activity:
                getPresenter().stopRecord();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        Logger.d("onBackPressed", "onBackPressed1");
        // While a recording is unsaved, the back press is consumed and the save starts; the screen
        // closes later when onNoteUpdated or onNoteCancelUpdate calls the activity's back
        // handling, by which time isAttachChanged has turned false.
        if (getPresenter().isAttachChanged()) {
            getPresenter().updateNote();
            Logger.d("onBackPressed", "onBackPressed2");
            return true;
        } else
            Logger.d("onBackPressed", "onBackPressed3");
        return super.onBackPressed();
    }

}
