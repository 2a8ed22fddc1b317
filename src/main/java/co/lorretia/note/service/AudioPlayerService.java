/*
 * Plays a recorded audio attachment as a started service. onStartCommand reads the note and
 * attachment ids and, unless playback is already running, startPlayer builds the file path and
 * prepares a MediaPlayer on a new thread. Once the player is prepared, a second thread ticks once
 * a second and publishes elapsed time through static fields, the play notification and the static
 * Callback. When isRunning turns false, the tick thread stops the service, and onDestroy releases
 * the player. isRunning, currentTime and durationTime are public static, so they are shared across
 * instances.
 */
package co.lorretia.note.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;

import co.lorretia.core.common.AccountCompat;
import co.lorretia.nimbusnote.notification.AudioServiceNotificationManager;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class AudioPlayerService extends Service {

    private static final int AUDIO_PLAY_SERVICE_NOTIFICATION_ID = 404;

    /**
     * Created on the RxJava thread in startPlayer and released by stopPlayer from onDestroy.
     */
    private MediaPlayer player = null;
    /**
     * Blocks a second start and ends the tick loop. It is cleared on completion, on a setup error
     * and in stopPlayer.
     */
    public static boolean isRunning;

    /**
     * Elapsed milliseconds by wall clock since start, not the player's position, so it keeps
     * counting during any stall.
     */
    public static long currentTime;
    public static long durationTime;

    private String noteGlobalId;
    private String attachementGlobalId;

    /**
     * Static, so one listener serves whichever instance is running; null is allowed and just skips
     * the updates.
     */
    private static Callback callback;

    public static Intent getIntent(Activity activity, String noteGlobalId, String attachementGlobalId) {
        Intent intent = new Intent(activity, AudioPlayerService.class);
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

        // A restart with a null intent, or a start while already playing, is ignored.
        if (!isRunning && intent != null && intent.getExtras() != null) {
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

    private void startPlayer(final String noteGlobalId, final String attachementGlobalId) {
        // Set before the async work, so a second start that arrives during preparation is already
        // rejected.
        isRunning = true;

        // The path is the attachment folder, then note id, "_", attachment id and ".amr". For
        // example, note n1 and attachment a2 give <folder>n1_a2.amr, the same pattern
        // AudioRecordService.getFilePath builds.
        final String filePath = AccountCompat.getUserAttachementPhotoFolderPath() + noteGlobalId + "_" + attachementGlobalId + ".amr";

        final AudioPlayerService service = this;

        Observable.just(filePath)
                .subscribeOn(Schedulers.newThread())
                .map(s -> {
                    service.player = new MediaPlayer();
                    service.player.setOnCompletionListener(mediaPlayer -> {
                        // Completion only clears the flag. The tick thread then leaves its loop
                        // and calls stopSelf, which leads to onDestroy releasing the player.
                        isRunning = false;
                        if (callback != null) {
                            callback.onPlayCompleted();
                        }
                    });
                    service.player.setOnErrorListener((mediaPlayer, i, i1) -> {
                        return false;
                    });
                    service.player.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    try {
                        service.player.setDataSource(filePath);
                        service.player.setOnPreparedListener(mediaPlayer -> {
                            // Duration is read in the prepared listener because getDuration has no
                            // valid value before preparation.
                            durationTime = service.player.getDuration();
                            final long startTime = System.currentTimeMillis();
                            service.player.start();
                            // Updates the notification and callback once per second until playback ends
                            Thread playThread = new Thread(() -> {
                                while (isRunning) {
                                    currentTime = System.currentTimeMillis() - startTime;
                                    AudioServiceNotificationManager.showPlayNotification(service, currentTime, durationTime, noteGlobalId, attachementGlobalId, AUDIO_PLAY_SERVICE_NOTIFICATION_ID);
                                    if (callback != null) {
                                        callback.onPlayTimeChanged(currentTime, durationTime);
                                    }
                                    try {
                                        Thread.sleep(1000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // Reached once completion or stopPlayer clears isRunning, up to a
                                // second later because of the sleep.
                                service.stopSelf();
                            });
                            playThread.start();
                        });
                        // prepareAsync returns at once; playback starts in the prepared listener
                        // above.
                        service.player.prepareAsync();
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed setup clears the flag so that a later start can try again.
                        isRunning = false;
                        service.stopSelf();
                    }
                    // The map result is unused; the step only carries the setup onto the new
                    // thread.
                    return true;
                })
                .subscribe();
    }

    private void stopPlayer() {
        isRunning = false;
        if (player != null) {
            // stop is called only while playing. release follows in every case, and the field is
            // cleared so a second stop does nothing.
            if (player.isPlaying()) {
                player.stop();
            }
            player.release();
            player = null;
        }
    }

    public static void setCallback(Callback newCallback) {
        callback = newCallback;
    }

    public interface Callback {
        void onPlayTimeChanged(long currentTime, long durationTime);
        void onPlayCompleted();
    }
}
