/*
 * Records microphone audio into an AMR file for a note attachment as a started service.
 * onStartCommand stores the ids in static fields and runs a thread that prepares and starts a
 * MediaRecorder. While isRunning holds, that thread loops once a second, updating endTime, the
 * record notification and the static Callback, and then stops the service. onDestroy runs
 * stopRecording, which stops and releases the recorder and posts a RecordEndEvent on the bus.
 * isFileRecordered uses the getFilePath pattern to tell whether a finished recording exists.
 */
package co.lorretia.note.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.common.AccountCompat;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.nimbusnote.notification.AudioServiceNotificationManager;

import java.io.File;
import java.io.IOException;

public class AudioRecordService extends Service {

    private static final int AUDIO_RECORD_SERVICE_NOTIFICATION_ID = 403;

    private MediaRecorder recorder = null;
    private Thread recordThread = null;
    /**
     * How long the running recording has lasted, in ms; screens read it while the service runs.
     */
    public static long endTime;
    /**
     * Set before the thread starts, so a second start is ignored; clearing it by stopRecording or
     * on a failure ends the loop.
     */
    public static boolean isRunning;

    /**
     * Static, so onCreate, which runs before onStartCommand, sees the ids of the previous start,
     * or null on the first.
     */
    private static String noteGlobalId;
    private static String attachmentGlobalId;

    private static Callback callback;

    /**
     * Wall-clock start in milliseconds; endTime is derived from it on each tick.
     */
    private long startTime;

    @Override
    public void onCreate() {
        super.onCreate();
        // From API 26 a record notification is posted as soon as the service is created, using the
        // stored endTime and ids, before recording begins.
        if (DeviceUtils.isOreoV26()) {
            AudioServiceNotificationManager.showRecordNotification(
                    this,
                    endTime,
                    noteGlobalId,
                    attachmentGlobalId,
                    AUDIO_RECORD_SERVICE_NOTIFICATION_ID
            );
        }
    }

    public static Intent getIntent(Activity activity, String noteGlobalId, String attachementGlobalId) {
        Intent intent = new Intent(activity, AudioRecordService.class);
        intent.putExtra("note_global_id", noteGlobalId);
        intent.putExtra("attachment_global_id", attachementGlobalId);
        return intent;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent from a restart, or any start while recording, is ignored.
        if (!isRunning && intent != null && intent.getExtras() != null) {
            noteGlobalId = intent.getExtras().getString("note_global_id");
            attachmentGlobalId = intent.getExtras().getString("attachment_global_id");
            isRunning = true;

            final String filePath = getFilePath(attachmentGlobalId, noteGlobalId);

            recordThread = new Thread(new Runnable() {
                @Override
                public void run() {

                    // The attachment folder is created before the recorder is pointed at a file
                    // inside it.
                    AccountCompat.createAttachmentFolder();
                    final File file = new File(filePath);

                    // Releases a recorder left from an earlier run before replacing it.
                    if (recorder != null) {
                        recorder.release();
                    }

                    recorder = new MediaRecorder();
                    // MediaRecorder needs this order before prepare: audio source, then output
                    // format, then encoder, then output file.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    recorder.setOutputFile(file.getAbsolutePath());

                    try {
                        recorder.prepare();
                        recorder.start();

                        startTime = System.currentTimeMillis();
                        while (isRunning) {
                            // For example, 3,500 ms after start endTime is 3500, and the
                            // notification and callback receive that value on this tick.
                            endTime = System.currentTimeMillis() - startTime;
                            AudioServiceNotificationManager.showRecordNotification(AudioRecordService.this, endTime, noteGlobalId, attachmentGlobalId, AUDIO_RECORD_SERVICE_NOTIFICATION_ID);
                            if (callback != null) {
                                callback.onRecordTimeChanged(endTime);
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        // Reached once stopRecording clears isRunning. The failure branches below
                        // clear the flag themselves so that a new start is accepted.
                        stopSelf();

                    } catch (IOException e) {
                        e.printStackTrace();
                        isRunning = false;
                        stopSelf();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                        isRunning = false;
                        stopSelf();
                    }
                }
            });
            recordThread.start();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        stopRecording();
        super.onDestroy();
    }

    private void stopRecording() {
        // Clearing isRunning lets the recording thread leave its loop after its current sleep of
        // up to a second.
        AudioServiceNotificationManager.removeNotification(this);
        isRunning = false;
        if (recorder != null) {
            try {
                // stop throws IllegalStateException if the recorder never started, or a
                // RuntimeException if it recorded no data. It is caught so the recorder is still
                // released and the end event posted.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
        if (recordThread != null) {
            if (!recordThread.isAlive()) {
                recordThread.interrupt();
            }
        }
        // Posted on every call, even when no recorder existed.
        Bus.post(new RecordEndEvent());
    }

    /**
     * True only when nothing is recording and the file exists; a null id gives false without
     * touching the disk.
     */
    public static boolean isFileRecordered(String attachmentGlobalId, String parentId) {
        if (attachmentGlobalId != null && parentId != null) {
            File file = new File(getFilePath(attachmentGlobalId, parentId));
            return !isRunning && file.exists();
        }
        return false;
    }

    public static String getFilePath(String attachmentGlobalId, String parentId) {
        // For attachment a2 under parent n1 this gives <folder>n1_a2.amr, the same path
        // AudioPlayerService builds for playback.
        return AccountCompat.getUserAttachementPhotoFolderPath() + parentId + "_" + attachmentGlobalId + ".amr";
    }

    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    /**
     * Carries no data; its type alone signals that recording ended.
     */
    public class RecordEndEvent {}

    public interface Callback {
        void onRecordTimeChanged(long endTime);
    }

}
