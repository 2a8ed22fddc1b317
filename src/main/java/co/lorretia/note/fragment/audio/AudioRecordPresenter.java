/*
 * Declares the operations the audio recorder screen drives: starting, stopping and replaying a
 * recording, deleting it, saving it into the note, and restoring the UI state.
 */
package co.lorretia.note.fragment.audio;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class AudioRecordPresenter extends BasePanelPresenter<AudioRecorderView> {

    abstract void init();

    abstract void deleteAttach();

    abstract void recordAgain();

    abstract void startRecord();

    abstract void stopRecord();

    abstract void play();

    abstract void stopPlay();

    abstract void updateNote();

    abstract boolean isAttachChanged();

    abstract void defaultState();
}
