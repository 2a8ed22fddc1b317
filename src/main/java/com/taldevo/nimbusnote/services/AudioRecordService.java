/*
 * Records microphone audio into an .amr file named from the note and attachment ids, in a
 * background service that refreshes a notification and an optional static Callback once a second.
 * onStartCommand sets the static isRunning flag and starts a thread that configures and starts a
 * MediaRecorder, then loops until the flag is cleared. Stopping goes through onDestroy and
 * stopRecording, which clear the flag, stop and release the recorder, wake the thread and post a
 * RecordEndEvent on the Bus. isFileRecordered and getFilePath let other code find the finished
 * file by the same path rule.
 */
package com.taldevo.nimbusnote.services;

import ablack13.blackhole_core.bus.Bus;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.material.v4.utils.audio.AudioServiceNotificationManager;

import java.io.File;
import java.io.IOException;

public class AudioRecordService extends Service {

    private MediaRecorder recorder = null;
    private Thread recordThread = null;
    public static boolean isRunning = false;
    public  long endTime;
    private long startTime;
    /**
     * Static, so these ids are shared across instances; they name both the output file and the
     * notification.
     */
    private static String noteGlobalId, attachmentGlobalId;


    private final static int AUDIO_RECORD_SERVICE_NOTIFICATION_ID = 403;

    public static Intent getIntent(Activity host, String noteGlobalId, String attachementGlobalId){
        Intent intent = new Intent(host, AudioRecordService.class);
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
        if (!isRunning && intent != null && intent.getExtras() != null){
            noteGlobalId = intent.getExtras().getString("note_global_id");
            attachmentGlobalId = intent.getExtras().getString("attachment_global_id");
            // Set before the thread starts, so a repeated start command arriving meanwhile fails
            // the check above and is ignored.
            isRunning = true;
            // getFilePath takes the attachment id first and the note id second, the reverse of
            // their order in the file name.
            final String filePath = getFilePath(attachmentGlobalId, noteGlobalId);
            recordThread = new Thread(new Runnable() {

                @Override
                public void run() {
                    AccountCompat.createAttachmentFolder();
                    File file = new File(filePath);

                    if (recorder != null) {
                        recorder.release();
                    }
                    recorder = new MediaRecorder();
                    // MediaRecorder needs this order: source, then output format, then encoder and
                    // output file, then prepare and start; breaking it throws
                    // IllegalStateException.
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                    recorder.setOutputFile(file.getAbsolutePath());

                    try {
                        recorder.prepare();
                        recorder.start();
                        startTime = System.currentTimeMillis();
                        while (isRunning) {
                            // Milliseconds since recording began: the first pass reports about 0,
                            // the next about 1000.
                            endTime = System.currentTimeMillis() - startTime;
                            AudioServiceNotificationManager.showRecordNotification(AudioRecordService.this,
                                    endTime, noteGlobalId, attachmentGlobalId, AUDIO_RECORD_SERVICE_NOTIFICATION_ID);
                            if (callback != null) {
                                callback.onRecordTimeChanged(endTime);
                            }
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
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

    private void stopRecording(){
        AudioServiceNotificationManager.removeNotification(this);
        isRunning = false;
        if (recorder != null) {
            try {
                // stop throws if the recorder never started or recorded no data; it is caught so
                // the recorder is still released, the thread interrupted and the event posted.
                recorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                recorder.release();
                recorder = null;
            }
        }
        if (recordThread != null && recordThread.isAlive()) {
            // Interrupting cuts the one-second sleep short, so the thread rechecks isRunning and
            // exits promptly.
            recordThread.interrupt();
        }
        // Posted on every destroy, including one after a failed start, so subscribers cannot
        // assume a file was written.
        Bus.post(new RecordEndEvent());
    }

    public static boolean isFileRecordered(String attachmentGlobalId, String parentId) {
        if (attachmentGlobalId == null || parentId == null){
            return false;
        }
        File file = new File(getFilePath(attachmentGlobalId, parentId));
        // False while any recording is running, because isRunning is static and not tied to these
        // ids.
        return !isRunning && file.exists();
    }


    public static String getFilePath(String attachmentGlobalId, String parentId) {
        return AccountCompat.getUserAttachementPhotoFolderPath() + parentId + "_" + attachmentGlobalId + ".amr";
    }


    private static Callback callback;

    public static void setCallback(Callback callback) {
        AudioRecordService.callback = callback;
    }

    public class RecordEndEvent{}

    public interface Callback{
        void onRecordTimeChanged(long recordTime);
    }
}
