/*
 * Plays a recorded .amr attachment in a background service and reports progress once a second
 * through a notification and an optional static Callback. onStartCommand reads the note and
 * attachment ids, and startPlayer builds the player on a new RxJava thread and prepares it
 * asynchronously. The prepared listener then starts playback and a polling thread. The static
 * isRunning flag blocks a second start and keeps the polling loop alive; completion, a failed
 * setDataSource, or stopPlayer clears it. Once the loop sees it cleared it calls stopSelf, which
 * reaches onDestroy and releases the player.
 */
package com.taldevo.nimbusnote.services;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.taldevo.nimbusnote.account.AccountCompat;
import com.taldevo.nimbusnote.material.v4.utils.audio.AudioServiceNotificationManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class AudioPlayerService extends Service {

    private String noteGlobalId;
    private String attachementGlobalId;

    private MediaPlayer player = null;
    /**
     * Static so other code can read progress without binding; both values are in milliseconds.
     */
    public static long currentTime, durationTime;
    public static boolean isRunning;

    private final static int AUDIO_PLAY_SERVICE_NOTIFICATION_ID = 404;

    public static Intent getIntent(Activity host, String noteGlobalId, String attachementGlobalId){
        Intent intent = new Intent(host, AudioPlayerService.class);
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
        // A start request arriving while isRunning is true is ignored, so a second request does
        // not open a second player over the first.
        if (!isRunning && intent != null && intent.getExtras() != null){
            noteGlobalId = intent.getExtras().getString("note_global_id");
            attachementGlobalId = intent.getExtras().getString("attachment_global_id");
            startPlayer(noteGlobalId, attachementGlobalId);
        }
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        stopPlayer();
        super.onDestroy();
    }

    private void startPlayer(String noteGlobalId, String attachementGlobalId ){

        isRunning = true;
        // Uses the same name scheme as AudioRecordService.getFilePath, note id then attachment id,
        // so it plays what that service wrote: ids n1 and a7 give n1_a7.amr.
        String filePath = AccountCompat.getUserAttachementPhotoFolderPath() + noteGlobalId + "_" + attachementGlobalId + ".amr";
        Observable.just(filePath)
                .subscribeOn(Schedulers.newThread())
                .map(s -> {
                    player = new MediaPlayer();
                    player.setOnCompletionListener(mediaPlayer -> {
                        isRunning = false;
                        if(callback != null){
                            callback.onPlayCompleted();
                        }
                    });
                    // Returning false from the error listener makes MediaPlayer call the
                    // completion listener next, which clears isRunning and ends the polling loop.
                    player.setOnErrorListener((mediaPlayer, what, extra) -> false);
                    player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    try {
                        player.setDataSource(filePath);
                        player.setOnPreparedListener(mediaPlayer -> {
                            durationTime = player.getDuration();
                            long startTime = System.currentTimeMillis();
                            player.start();
                            Thread thread = new Thread(() -> {
                                        while (isRunning){
                                            // Elapsed wall-clock time since start, not the
                                            // player's own position, so the third pass reads about
                                            // 2000 ms.
                                            currentTime = System.currentTimeMillis() - startTime;
                                            AudioServiceNotificationManager.showPlayNotification(this, currentTime,
                                                    durationTime, noteGlobalId, attachementGlobalId, AUDIO_PLAY_SERVICE_NOTIFICATION_ID);
                                            if(callback != null){
                                                // Runs on this polling thread, not the main thread.
                                                callback.onPlayTimeChanged(currentTime, durationTime);
                                            }
                                            try {
                                                Thread.sleep(1000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // Reached once isRunning goes false; stopSelf leads to
                                        // onDestroy, which releases the player.
                                        stopSelf();
                                    }
                            );thread.start();
                        });
                        player.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A bad path or unreadable file lands here; clearing the flag lets a later
                        // start request through.
                        isRunning = false;
                        stopSelf();
                    }
                    return true;
                })
                .subscribe();
    }

    /**
     * Clearing isRunning first lets the progress loop exit; the player is stopped while it is
     * playing and then released.
     */
    private void stopPlayer(){
        isRunning = false;
        if(player != null){
            if(player.isPlaying()){
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    private static Callback callback;

    public static void setCallback(Callback callback) {
        AudioPlayerService.callback = callback;
    }

    public interface Callback{
        void onPlayTimeChanged(long currentTime, long durationTime);
        void onPlayCompleted();
    }
}
