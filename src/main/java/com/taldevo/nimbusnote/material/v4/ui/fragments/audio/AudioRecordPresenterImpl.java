/*
 * Drives the audio recorder screen by reading the static isRunning flags of the record and player
 * services, telling the view which UI mode to show and which service to start or stop. Services
 * report elapsed time through callbacks that are set in attachView and cleared in detachView. The
 * end of a recording arrives as a RecordEndEvent handled on the main thread. That event, or a
 * direct call when nothing is recording, leads to one of two paths: deleting the recorded file and
 * a temp note, or saving the file as an "audio" attachment and refreshing the note. Three boolean
 * flags decide which path the event takes and whether a back press should still save.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.audio;

import ablack13.blackhole_core.utils.Logger;

import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.rx.plugins.SaveAttachPlugin;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.services.AudioPlayerService;
import com.taldevo.nimbusnote.services.AudioRecordService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioRecordPresenterImpl extends AudioRecordPresenter {

    /**
     * Set by deleteAttach and never cleared here; it routes the next record-end event to deletion
     * and makes isAttachChanged return false from then on.
     */
    private boolean isDeleteActionRunning;
    /**
     * Marks that the user tapped stop, so the following RecordEndEvent only clears this flag
     * instead of saving and leaving the screen.
     */
    private boolean isStopRecordPressed;
    /**
     * Set once a delete or save has finished, so isAttachChanged returns false and the back press
     * that follows is not intercepted again.
     */
    private boolean isActionDoneEnd;

    /**
     * Playback listener, handed to AudioPlayerService only while a view is attached.
     */
    private AudioPlayerService.Callback playerCallback = new AudioPlayerService.Callback() {
        @Override
        public void onPlayCompleted() {
            // After playback ends the screen shows STOP_RECORD mode, which offers play and
            // record-again.
            ifViewAttachedWithLockCheck(view ->
                    view.onUiModeChanged(AudioRecorderView.MODE.STOP_RECORD));
        }

        @Override
        public void onPlayTimeChanged(long currTime, long durationTime) {
            // Formats the milliseconds on a new thread and updates the view on the main thread;
            // for example 75000 becomes "00:01:15". The longs are cast to int for the progress
            // bar.
            Observable
                    .just(currTime)
                    .subscribeOn(Schedulers.newThread())
                    .map(currentTime ->
                            DurationFormatUtils.formatDuration(currentTime, "HH:mm:ss"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(formatTimeStr ->
                            ifViewAttachedWithLockCheck(view ->
                                    view.onPlayTimeChanged((int) currTime, (int) durationTime, formatTimeStr)));
        }
    };

    /**
     * Recording listener, handed to AudioRecordService only while a view is attached; it only
     * updates the time text.
     */
    private AudioRecordService.Callback recordCallback = new AudioRecordService.Callback() {
        @Override
        public void onRecordTimeChanged(long currTime) {
            // Same formatting path as playback: 3600000 ms is shown as "01:00:00".
            Observable
                    .just(currTime)
                    .subscribeOn(Schedulers.newThread())
                    .map(currentTime ->
                            DurationFormatUtils.formatDuration(currentTime, "HH:mm:ss"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(formatTimeStr ->
                            ifViewAttachedWithLockCheck(view ->
                                    view.onRecordTimeChanged(formatTimeStr)));
        }
    };

    /**
     * Starts recording automatically only for a new audio note when neither service is running and
     * no file exists yet for the current attachment and note ids. This way, returning to a screen
     * whose recording is in progress or already saved does not start another one.
     */
    @Override
    void init() {
        AudioRecorderView view = getViewOrNull();

        if (view != null
                && view.getCurrentAction() == AudioRecorderView.ACTION.NEW_AUDIO_NOTE
                && !AudioRecordService.isRunning
                && !AudioPlayerService.isRunning
                && !AudioRecordService.isFileRecordered(view.getCurrentAttachId(), view.getCurrentNoteId())) {

            startRecord();
        }
    }

    /**
     * Rebuilds the UI mode from service state; the fragment calls it on every resume. The order of
     * checks matters: a running recorder wins over a running player, then an existing file, then a
     * new note. If no view is attached, nothing changes.
     */
    @Override
    void defaultState() {
        if (AudioRecordService.isRunning) {
            ifViewAttachedWithLockCheck(view ->
                    view.onUiModeChanged(AudioRecorderView.MODE.START_RECORD));

        } else if (AudioPlayerService.isRunning) {
            ifViewAttachedWithLockCheck(view ->
                    view.onUiModeChanged(AudioRecorderView.MODE.START_PLAY));
        } else if (!AudioPlayerService.isRunning && !AudioRecordService.isRunning) {
            AudioRecorderView recorderView = getViewOrNull();

            if (recorderView != null) {
                if (AudioRecordService.isFileRecordered(recorderView.getCurrentAttachId(), recorderView.getCurrentNoteId())) {
                    ifViewAttachedWithLockCheck(view ->
                            view.onUiModeChanged(AudioRecorderView.MODE.STOP_RECORD));
                } else if (recorderView.getCurrentAction() == AudioRecorderView.ACTION.NEW_AUDIO_NOTE) {
                    // This only switches the UI; the record service itself is started by init or
                    // startRecord.
                    ifViewAttachedWithLockCheck(view ->
                            view.onUiModeChanged(AudioRecorderView.MODE.START_RECORD));
                } else {
                    ifViewAttachedWithLockCheck(view ->
                            view.onUiModeChanged(AudioRecorderView.MODE.DEFAULT));
                }
            }
        }
    }

    /**
     * Playback is stopped first so that the player and the recorder never run together. The
     * service is then started again with the same note and attachment ids.
     */
    @Override
    void recordAgain() {
        if (AudioPlayerService.isRunning) {
            stopPlay();
        }

        ifViewAttachedWithLockCheck(view -> {
            view.onUiModeChanged(AudioRecorderView.MODE.START_RECORD);

            if (!AudioRecordService.isRunning) {
                view.startAudioRecordService();
            }
        });
    }

    @Override
    void startRecord() {
        ifViewAttachedWithLockCheck(view -> {
            view.onUiModeChanged(AudioRecorderView.MODE.START_RECORD);

            if (!AudioRecordService.isRunning) {
                view.startAudioRecordService();
            }
        });
    }

    /**
     * The flag is set before the service is stopped, so the RecordEndEvent that results from the
     * stop keeps the user on the screen instead of saving and leaving.
     */
    @Override
    void stopRecord() {
        ifViewAttachedWithLockCheck(view -> {
            isStopRecordPressed = true;
            view.onUiModeChanged(AudioRecorderView.MODE.STOP_RECORD);
            view.stopAudioRecordService();
        });
    }

    @Override
    void play() {
        ifViewAttachedWithLockCheck(view -> {
            view.onUiModeChanged(AudioRecorderView.MODE.START_PLAY);

            if (!AudioPlayerService.isRunning) {
                view.startAudioPlayerService();
            }
        });
    }

    @Override
    void stopPlay() {
        ifViewAttachedWithLockCheck(view -> {
            view.onUiModeChanged(AudioRecorderView.MODE.STOP_PLAY);
            view.stopAudioPlayerService();
        });
    }

    /**
     * The flag is set before the record service is stopped, so the RecordEndEvent from that stop
     * goes to proceedDeleteAttach. If nothing is recording, deletion runs at once instead.
     */
    @Override
    void deleteAttach() {
        isDeleteActionRunning = true;

        ifViewAttachedWithLockCheck(view -> {

            if (AudioPlayerService.isRunning) {
                view.stopAudioPlayerService();
            }

            if (AudioRecordService.isRunning) {
                view.stopAudioRecordService();
            } else {
                proceedDeleteAttach();
            }
        });
    }

    /**
     * Removes the note only when it is marked temp, so discarding audio never deletes a note that
     * already existed. It is called from the proceedDeleteAttach stream.
     */
    private void deleteTempNoteInDb() {
        AudioRecorderView view = getViewOrNull();

        if (view != null) {
            String noteGlobalId = view.getCurrentNoteId();
            NoteObj noteObj = noteObjDao.get(noteGlobalId);
            if (noteObj != null)
                if (noteObj.realmGet$isTemp()) {
                    noteObjDao.deleteNoteI(noteGlobalId);
                }
        }
    }

    /**
     * Tells the fragment whether a back press must save first. It returns true only when a
     * recording is running or a file exists, no delete has started, and no delete or save has
     * finished. Example: the user stops a recording and presses back, so the file exists, both
     * flags are false, and the result is true, which triggers updateNote.
     */
    @Override
    boolean isAttachChanged() {
        boolean isRecordered = false;
        AudioRecorderView view = getViewOrNull();

        if (view != null) {
            if (AudioRecordService.isRunning ||
                    AudioRecordService.isFileRecordered(view.getCurrentAttachId(), view.getCurrentNoteId())
                    ) {
                isRecordered = true;
            } else {
                isRecordered = false;
            }
        }
        Logger.d("isAttachChanged", "isRecordered::" + isRecordered + " AudioRecordService.isRunning::" + AudioRecordService.isRunning
                + " isActionDoneEnd::" + isActionDoneEnd
        );
        return !isDeleteActionRunning && isRecordered && !isActionDoneEnd;
    }

    /**
     * Stops playback, then either stops the recorder or saves directly. Stopping the recorder
     * raises a RecordEndEvent; because isStopRecordPressed is false in that case, the event
     * handler performs the save.
     */
    @Override
    void updateNote() {
        Logger.d("attachment_updateNote()", "updateNote");
        ifViewAttachedWithLockCheck(view -> {
            if (AudioPlayerService.isRunning) {
                view.stopAudioPlayerService();
            }

            if (AudioRecordService.isRunning) {
                view.stopAudioRecordService();
            } else {
                proceedUpdateNoteAfterSaveAttachFile();
            }
        });
    }

    /**
     * The map always returns true, so onAttachDeleted fires, and the screen closes, even when no
     * file was found.
     */
    private void proceedDeleteAttach() {
        ObservableCompat.getAsync()
                .map(i -> {
                    AudioRecorderView view = getViewOrNull();

                    if (view != null) {
                        String noteGlobalId = view.getCurrentNoteId();

                        if (AudioRecordService.isFileRecordered(view.getCurrentAttachId(), noteGlobalId)) {
                            String filePath = AudioRecordService.getFilePath(view.getCurrentAttachId(), noteGlobalId);
                            File file = new File(filePath);

                            if (file.exists()) {
                                file.delete();
                            }

                            // Set only when a file existed; the isDeleteActionRunning flag alone
                            // already makes the following back press pass through.
                            isActionDoneEnd = true;
                        }

                        // Runs whether or not a file was recorded, so a temp note created for this
                        // screen is removed either way.
                        deleteTempNoteInDb();
                    }

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(i -> ifViewAttachedWithLockCheck(AudioRecorderView::onAttachDeleted));
    }

    /**
     * The ids are copied into one-element arrays so that the stream lambdas below can read them.
     * If no view is attached, the arrays hold nulls.
     */
    private void proceedUpdateNoteAfterSaveAttachFile() {
        AudioRecorderView view = getViewOrNull();

        String[] attachmentGlobalId = new String[1];
        String[] noteGlobalId = new String[1];

        if (view != null) {
            attachmentGlobalId[0] = view.getCurrentAttachId();
            noteGlobalId[0] = view.getCurrentNoteId();
        }

        if (noteGlobalId != null && attachmentGlobalId != null) {
            ObservableCompat.getAsync()
                    .flatMap(i -> {
                        if (AudioRecordService.isFileRecordered(attachmentGlobalId[0], noteGlobalId[0])) {
                            return updateAttachmentInDb(attachmentGlobalId[0], noteGlobalId[0]);
                        } else {
                            return Observable.just(Boolean.valueOf(false));
                        }
                    })
                    .map(isAttachUpdated -> {
                        updateNoteInDb(isAttachUpdated, noteGlobalId[0]);
                        return isAttachUpdated;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isAttachUpdated -> {
                        // Set before the view goes back, so the back press issued by onNoteUpdated
                        // or onNoteCancelUpdate sees no unsaved change and leaves normally.
                        isActionDoneEnd = true;
                        ifViewAttachedWithLockCheck(attachedView -> {
                            if (isAttachUpdated) {
                                attachedView.onNoteUpdated();

                            } else {
                                    attachedView.onNoteCancelUpdate();
                            }
                        });
                    });
        }
    }

    /**
     * Every emission of the plugin is mapped to true, so callers treat any emitted value as a
     * successful save.
     */
    private Observable<Boolean> updateAttachmentInDb(String attachmentGlobalId, String noteGlobalId) {
        return SaveAttachPlugin.exec(
                AudioRecordService.getFilePath(attachmentGlobalId, noteGlobalId),
                noteGlobalId,
                true,
                "audio",
                attachmentGlobalId)
                .map(i -> true);
    }

    /**
     * Runs only after a successful save. It recounts the note's attachments and stores that count
     * on the note.
     */
    private void updateNoteInDb(boolean isAttachUpdated, String noteGlobalId) {

        if (isAttachUpdated) {
            long attachmentsInListCount = attachmentObjDao.getNoteAttachmentsInListCount(noteGlobalId);
            noteObjDao.updateNoteFromAttachmentsI(noteGlobalId, attachmentsInListCount);
        }
    }

    /**
     * Each service takes a single callback through a static setter. Setting it here and clearing
     * it in detachView keeps services from calling into a presenter that has no view.
     */
    @Override
    public void attachView(AudioRecorderView view) {
        super.attachView(view);
        AudioRecordService.setCallback(recordCallback);
        AudioPlayerService.setCallback(playerCallback);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        AudioRecordService.setCallback(null);
        AudioPlayerService.setCallback(null);
    }

    /**
     * Every recording end lands here. A user stop is ignored; otherwise the stop came from
     * deleteAttach or updateNote, and the matching path continues. The flag is cleared after each
     * event, so one stop tap affects only one event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AudioRecordService.RecordEndEvent event) {
        if (!isStopRecordPressed) {
            if (isDeleteActionRunning) {
                proceedDeleteAttach();
            } else {
                proceedUpdateNoteAfterSaveAttachFile();
            }
        }

        isStopRecordPressed = false;
    }
}
