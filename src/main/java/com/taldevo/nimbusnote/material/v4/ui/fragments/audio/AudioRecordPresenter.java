/*
 * Declares the operations the audio recorder screen asks of its presenter: recording, playback,
 * deleting the recording and saving it into the note when leaving.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.audio;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

public abstract class AudioRecordPresenter extends BasePanelPresenter<AudioRecorderView> {

    abstract void init();

    abstract void defaultState();

    abstract void recordAgain();

    abstract void startRecord();

    abstract void stopRecord();

    abstract void play();

    abstract void stopPlay();

    abstract void deleteAttach();

    abstract boolean isAttachChanged();

    abstract void updateNote();
}
