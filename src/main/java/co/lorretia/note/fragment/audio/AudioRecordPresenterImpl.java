/*
 * Coordinates the audio recorder screen with the recording and playback services, whose static
 * isRunning flags and file checks decide which UI mode to show and whether recording starts on
 * open. Leaving the screen either saves the recorded file as an audio attachment and updates the
 * note's attachment count, or deletes the file and the note if it is still temporary. Both actions
 * first stop any running service; when the recorder was running, the work waits for the service's
 * RecordEndEvent, which picks delete or save from the shared flags. Three boolean fields carry
 * state between these calls, and the service callbacks are bound only while a view is attached.
 */
package co.lorretia.note.fragment.audio;

import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.nimbusnote.crypt.rx.plugin.SaveAttachPlugin;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.service.AudioPlayerService;
import co.lorretia.note.service.AudioRecordService;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import org.apache.commons.lang.time.DurationFormatUtils;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AudioRecordPresenterImpl extends AudioRecordPresenter {

    /**
     * Set once a delete has removed a recorded file or a save has finished, on success or error;
     * it makes isAttachChanged return false so the screen is not saved a second time.
     */
    private boolean isActionDoneEnd;
    /**
     * Set when a delete starts and not cleared in this class; it blocks isAttachChanged and sends
     * the next RecordEndEvent to the delete path instead of the save path.
     */
    private boolean isDeleteActionRunning;
    /**
     * Marks that the user pressed stop, so the RecordEndEvent that follows only ends the recording
     * and triggers neither save nor delete; onEvent clears it again.
     */
    private boolean isStopRecordPressed;

    @Override
    void init() {
        AudioRecorderView view = getViewOrNull();
        if (view == null)
            return;

        // Recording starts on its own only for a new audio note when neither service is running
        // and no file exists yet for this attachment, so reopening the screen does not restart an
        // ongoing or finished recording.
        if (
                (view.getCurrentAction() == AudioRecorderView.ACTION.NEW_AUDIO_NOTE)
                        && !AudioRecordService.isRunning
                        && !AudioPlayerService.isRunning
                        && !AudioRecordService.isFileRecordered(view.getCurrentAttachId(), view.getCurrentNoteId())) {
            startRecord();
        }
    }

    @Override
    void defaultState() {
        // Checks run in priority order: an active recording wins over playback, and with both idle
        // an existing file gives the recorded layout before the action type is looked at. Example:
        // a new audio note whose file already exists gets STOP_RECORD, not START_RECORD.
        if (AudioRecordService.isRunning) {  //Record is running
            ifViewAttachedWithLockCheck(view -> view.onUiModeChanged(AudioRecorderView.MODE.START_RECORD));
        } else if (AudioPlayerService.isRunning) {//Play is running
            ifViewAttachedWithLockCheck(view -> view.onUiModeChanged(AudioRecorderView.MODE.START_PLAY));
        } else if (!AudioPlayerService.isRunning && !AudioRecordService.isRunning) {

            AudioRecorderView recorderView = getViewOrNull();

            if (recorderView != null) {
                if (AudioRecordService.isFileRecordered(recorderView.getCurrentAttachId(), recorderView.getCurrentNoteId())) {
                    ifViewAttachedWithLockCheck(view -> view.onUiModeChanged(AudioRecorderView.MODE.STOP_RECORD));
                } else if (recorderView.getCurrentAction() == AudioRecorderView.ACTION.NEW_AUDIO_NOTE) {
                    ifViewAttachedWithLockCheck(view -> view.onUiModeChanged(AudioRecorderView.MODE.START_RECORD));
                } else {
                    ifViewAttachedWithLockCheck(view -> view.onUiModeChanged(AudioRecorderView.MODE.DEFAULT));
                }

            }
        }
    }

    @Override
    void recordAgain() {
        // Playback is stopped first so the player and the recorder are not running at the same
        // time; the record service is then started unless it already runs.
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
        // The UI switches at once, and the service is started only when it is not already running,
        // so a repeated tap does not start it twice.
        ifViewAttachedWithLockCheck(view -> {
            view.onUiModeChanged(AudioRecorderView.MODE.START_RECORD);
            if (!AudioRecordService.isRunning) {
                view.startAudioRecordService();
            }
        });
    }

    @Override
    void stopRecord() {
        ifViewAttachedWithLockCheck(view -> {
            // The flag is set before the service is stopped so it is already true when the
            // resulting RecordEndEvent reaches onEvent.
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

    @Override
    void deleteAttach() {
        // Set before any service is stopped so that, if the recorder was running, the
        // RecordEndEvent it produces is routed to proceedDeleteAttach.
        isDeleteActionRunning = true;
        ifViewAttachedWithLockCheck(view -> {
            if (AudioPlayerService.isRunning) {
                view.stopAudioPlayerService();
            }
            // With the recorder running, deletion waits for onEvent; otherwise it goes ahead right
            // now.
            if (AudioRecordService.isRunning) {

                view.stopAudioRecordService();
            } else {
                proceedDeleteAttach();
            }
        });

    }

    private void proceedDeleteAttach() {
        // File and database work run inside the getAsync chain, and only the final view call is
        // moved to the main thread. Returning true when the view is gone skips the deletion but
        // still reaches the subscriber.
        ObservableCompat.getAsync()
                .map(ignored -> {
                    AudioRecorderView view = getViewOrNull();
                    if (view == null)
                        return true;
                    String noteGlobalId = view.getCurrentNoteId();
                    // Only a recorded file is deleted, and isActionDoneEnd is set only in that
                    // case, so a later isAttachChanged reports no change.
                    if (AudioRecordService.isFileRecordered(view.getCurrentAttachId(), noteGlobalId)) {
                        String filePath = AudioRecordService.getFilePath(view.getCurrentAttachId(), noteGlobalId);
                        File file = new File(filePath);
                        if (file.exists())
                            file.delete();

                        isActionDoneEnd = true;
                    }
                    // delete temp note
                    deleteTempNoteInDb();

                    return true;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ignored -> {
                    ifViewAttachedWithLockCheck(AudioRecorderView::onAttachDeleted);
                });
    }

    private void deleteTempNoteInDb() {
        AudioRecorderView view = getViewOrNull();
        if (view == null)
            return;

        String noteGlobalId = view.getCurrentNoteId();
        NoteObj noteObj = noteObjDao.get(noteGlobalId);
        // The note is removed only when it exists and is still marked temporary; a saved note
        // keeps its record even though its audio file was deleted.
        if (noteObj != null && noteObj.isTemp)
            noteObjDao.deleteNoteI(noteGlobalId);
    }

    @Override
    boolean isAttachChanged() {
        boolean isRecordered = false;
        AudioRecorderView view = getViewOrNull();
        if (view != null) {
            // A running recorder counts as a change even before a file exists for the attachment.
            isRecordered = AudioRecordService.isRunning || AudioRecordService.isFileRecordered(view.getCurrentAttachId(), view.getCurrentNoteId());
        }

        Logger.d("isAttachChanged", "isRecordered::" + isRecordered + " AudioRecordService.isRunning::" + AudioRecordService.isRunning + " isActionDoneEnd::" + isActionDoneEnd);

        // Example: with a recorded file, no delete started and no save finished, this returns true
        // and the back press calls updateNote; once the save sets isActionDoneEnd it returns
        // false.
        return !isDeleteActionRunning && isRecordered && !isActionDoneEnd;
    }

    @Override
    void updateNote() {
        Logger.d("attachment_updateNote()", "updateNote");
        ifViewAttachedWithLockCheck(view -> {
            if (AudioPlayerService.isRunning) {
                view.stopAudioPlayerService();
            }
            // As in deleteAttach, a running recorder is only stopped here; the save then continues
            // from onEvent when RecordEndEvent arrives, because isDeleteActionRunning is false.
            if (AudioRecordService.isRunning) {
                view.stopAudioRecordService();
            } else {
                proceedUpdateNoteAfterSaveAttachFile();
            }
        });
    }

    private void proceedUpdateNoteAfterSaveAttachFile() {
        // One-element arrays let the lambdas read ids captured at this moment; they stay null if
        // the view is already detached, and a later detach does not change them.
        final String[] attachmentGlobalId = new String[1];
        final String[] noteGlobalId = new String[1];
        AudioRecorderView view = getViewOrNull();
        if (view != null) {
            attachmentGlobalId[0] = view.getCurrentAttachId();
            noteGlobalId[0] = view.getCurrentNoteId();
        }


        ObservableCompat.getAsync()
                .flatMap(ignored -> {
                    // Without a recorded file nothing is saved and false flows on, which ends in
                    // onNoteCancelUpdate.
                    if (AudioRecordService.isFileRecordered(attachmentGlobalId[0], noteGlobalId[0])) {
                        return updateAttachmentInDb(attachmentGlobalId[0], noteGlobalId[0]);
                    }
                    return Observable.just(false);
                })
                .map(isAttachUpdated -> {
                    // The note is updated only after the attachment save has emitted, so the
                    // attachment count is read after the save step.
                    updateNoteInDb(isAttachUpdated, noteGlobalId[0]);
                    return isAttachUpdated;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isAttachUpdated -> {
                    // Set on both success and error so the next back press is not intercepted
                    // again.
                    isActionDoneEnd = true;
                    ifViewAttachedWithLockCheck(view1 -> {
                        if (isAttachUpdated) {
                            view1.onNoteUpdated();
                        } else {
                            view1.onNoteCancelUpdate();
                        }
                    });
                }, throwable -> {
                    Logger.d("attachment_updateNote()", "updateNote error::" + throwable);
                    isActionDoneEnd = true;
                    ifViewAttachedWithLockCheck(AudioRecorderView::onNoteCancelUpdate);
                });

    }

    /**
     * Each value the save plugin emits becomes true, which selects onNoteUpdated downstream; an
     * error from the plugin reaches the error handler in proceedUpdateNoteAfterSaveAttachFile.
     */
    private Observable<Boolean> updateAttachmentInDb(String attachmentGlobalId, String noteGlobalId) {
        String filePath = AudioRecordService.getFilePath(attachmentGlobalId, noteGlobalId);

        return SaveAttachPlugin.INSTANCE.exec(
                filePath,
                noteGlobalId,
                true,
                "audio",
                attachmentGlobalId)
                .map(ignored -> true);
    }

    private void updateNoteInDb(boolean isAttachUpdated, String noteGlobalId) {
        if (isAttachUpdated) {
            // Recounts the note's in-list attachments and writes that count to the note; skipped
            // when nothing was saved.
            long attachmentsInListCount = attachmentObjDao.getNoteAttachmentsInListCount(noteGlobalId);
            noteObjDao.updateNoteFromAttachmentsI(noteGlobalId, attachmentsInListCount);
        }
    }

    @Override
    public void attachView(AudioRecorderView view) {
        super.attachView(view);
        // The services report through static callbacks, so they are bound here and set to null in
        // detachView to stop ticks reaching this presenter without a view.
        AudioRecordService.setCallback(recordCallback);
        AudioPlayerService.setCallback(playerCallback);
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        AudioRecordService.setCallback(null);
        AudioPlayerService.setCallback(null);
    }

    private AudioPlayerService.Callback playerCallback = new AudioPlayerService.Callback() {

        @Override
        public void onPlayTimeChanged(long currTime, long durationTime) {
            // Formatting runs on a new thread and the text is delivered on the main thread; times
            // are milliseconds, so 65000 becomes 00:01:05. Both values are narrowed to int for the
            // progress bar.
            Observable.just(currTime)
                    .subscribeOn(Schedulers.newThread())
                    .map(currentTime -> DurationFormatUtils.formatDuration(currentTime, "HH:mm:ss"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(formatTimeStr -> ifViewAttachedWithLockCheck(view -> view.onPlayTimeChanged((int) currTime, (int) durationTime, formatTimeStr)));
        }

        @Override
        public void onPlayCompleted() {
            // When playback ends, STOP_RECORD brings back the play and record-again controls, the
            // same layout as after a recording is stopped.
            ifViewAttachedWithLockCheck(view -> view.onUiModeChanged(AudioRecorderView.MODE.STOP_RECORD));
        }
    };

    private AudioRecordService.Callback recordCallback = new AudioRecordService.Callback() {
        @Override
        public void onRecordTimeChanged(long currTime) {
            // Same formatting as for playback; this callback carries no duration, so only the time
            // text is updated.
            Observable.just(currTime)
                    .subscribeOn(Schedulers.newThread())
                    .map(currentTime -> DurationFormatUtils.formatDuration(currentTime, "HH:mm:ss"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(formatTimeStr -> ifViewAttachedWithLockCheck(view -> view.onRecordTimeChanged(formatTimeStr)));
        }
    };

    /**
     * Delivered on the main thread. After the user's own stop press the event changes nothing;
     * after a stop caused by deleteAttach or updateNote it carries on with that action.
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

        // Cleared on every event so the flag covers only the one event that follows a stop press.
        isStopRecordPressed = false;
    }
}
