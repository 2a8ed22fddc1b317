/*
 * Defines what the presenter may ask of the recorder screen: start or stop the two services, show
 * a UI mode or elapsed time, report ids and action, and close after saving or deleting.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.audio;

import ablack13.blackhole_core.mvp.BaseView;

import java.io.Serializable;

public interface AudioRecorderView extends BaseView {
    void startAudioRecordService();

    void stopAudioRecordService();

    void startAudioPlayerService();

    void stopAudioPlayerService();

    void onNoteUpdated();

    void onNoteCancelUpdate();

    void onAttachDeleted();

    void onRecordTimeChanged(String formatTime);

    void onPlayTimeChanged(int currTime, int durationTime, String formatTimeStr);

    void onUiModeChanged(AudioRecorderView.MODE mode);

    String getCurrentAttachId();

    String getCurrentNoteId();

    AudioRecorderView.ACTION getCurrentAction();

    /**
     * Decides whether opening the screen starts recording automatically and shows record-ready.
     */
    enum ACTION implements Serializable {
        NEW_AUDIO_NOTE, EDIT_ADD_AUDIO
    }

    enum MODE implements  Serializable {
        DEFAULT, START_RECORD, STOP_RECORD, START_PLAY, STOP_PLAY
    }
}
