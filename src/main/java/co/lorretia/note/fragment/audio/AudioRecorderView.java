/*
 * Screen-side contract for recording and playing an audio note: the screen starts and stops the
 * record and player services, receives elapsed-time text and playback seek values, switches
 * between the MODE states, and hears of note saves, attachment deletion or cancel. It also exposes
 * the note id, attachment id and ACTION it is working on.
 */
package co.lorretia.note.fragment.audio;

import co.lorretia.core.mvp.BaseView;

import java.io.Serializable;

public interface AudioRecorderView extends BaseView {
    enum MODE implements Serializable {
        DEFAULT,
        START_RECORD,
        STOP_RECORD,
        START_PLAY,
        STOP_PLAY,
    }

    enum ACTION implements Serializable {
        NEW_AUDIO_NOTE,
        EDIT_ADD_AUDIO
    }

    void startAudioRecordService();
    void stopAudioRecordService();
    void startAudioPlayerService();
    void stopAudioPlayerService();

    void onRecordTimeChanged(String time);
    void onPlayTimeChanged(int seekVal, int playTime, String time);

    void onUiModeChanged(MODE currentMode);

    void onNoteUpdated();
    void onAttachDeleted();
    void onNoteCancelUpdate();


    String getCurrentNoteId();
    String getCurrentAttachId();
    ACTION getCurrentAction();
}
