package com.taldevo.nimbusnote.net.syncmanagers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.net.CustomErrorHandler;
import com.taldevo.nimbusnote.net.URClientRequestExecutorService;
import com.taldevo.nimbusnote.net.responsedata.FullSyncResponseObject;
import com.taldevo.nimbusnote.synchronization.sync.DBSyncUpdator;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.Response;

/**
 * A full sync: first the header sync (structure, uploads, user info), then the whole text of
 * every note known only by its header, downloaded one note a request. Progress counts the notes
 * downloaded out of those waiting. All listener calls run on the main thread.
 */
public class FullSyncManager implements ISyncManager {

    private final int FULL_SYNC_START = 21;
    private final int NOTE_DOWNLOADED = 22;
    private final int FULL_SYNC_FINISH = 23;
    private final int SYNC_FAILED = 24;

    private final SyncStateListener syncStateListener;
    private Handler handler;
    private int currentProgress;
    private int maxProgress;

    /**
     * @param notesCountForDownload the notes waiting for their text when the sync starts; they are
     *                              counted again once the header sync has added the new ones
     */
    public FullSyncManager(int notesCountForDownload, SyncStateListener syncStateListener) {
        this.maxProgress = notesCountForDownload;
        this.syncStateListener = syncStateListener;
        if (this.syncStateListener == null) {
            throw new NullPointerException("SyncStateListener syncStateListener can't be a NULL");
        }
        initHandler();
    }

    @Override
    public void exec() {
        new HeaderSyncManager(new HeaderSyncManager.HeaderSyncStateListener() {
            @Override
            public void onHeaderSyncStarted() {
                syncStateListener.onHeaderSyncStarted();
            }

            @Override
            public void onHeaderSyncFinished() {
                startDownload();
            }

            @Override
            public void onSyncUpdateUI() {
                syncStateListener.onSyncUpdateUI();
            }

            @Override
            public void onSyncFailed() {
                syncStateListener.onSyncFailed();
            }
        }).exec();
    }

    private void initHandler() {
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case FULL_SYNC_START:
                        // With no note waiting for its text the sync ends with its header part.
                        if (maxProgress == 0) {
                            syncStateListener.onHeaderSyncFinished();
                            break;
                        }
                        syncStateListener.onFullSyncStarted();
                        syncStateListener.onCurrentProgressChanged(currentProgress, maxProgress);
                        downloadNextNote();
                        break;
                    case NOTE_DOWNLOADED:
                        currentProgress++;
                        syncStateListener.onCurrentProgressChanged(currentProgress, maxProgress);
                        syncStateListener.onSyncUpdateUI();
                        // A note the server did not send back stays waiting, so the count bounds
                        // the loop.
                        if (currentProgress < maxProgress) {
                            downloadNextNote();
                        } else {
                            handler.sendEmptyMessage(FULL_SYNC_FINISH);
                        }
                        break;
                    case FULL_SYNC_FINISH:
                        syncStateListener.onSyncUpdateUI();
                        syncStateListener.onFullSyncFinished();
                        break;
                    case SYNC_FAILED:
                        syncStateListener.onSyncFailed();
                        break;
                }
            }
        };
    }

    /**
     * The header sync has run: the notes waiting for their text are counted again, since it added
     * the headers of the notes new on the server.
     */
    private void startDownload() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                maxProgress = App.getDBOperation().getAllNotesCountForDownload();
                currentProgress = 0;
                handler.sendEmptyMessage(FULL_SYNC_START);
            }
        }).start();
    }

    private void downloadNextNote() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URClientRequestExecutorService.makeDownloadFullSync(new OnResponseListener() {
                    @Override
                    public void onResponseSuccessful(final Response response) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                FullSyncResponseObject fullResponse = (FullSyncResponseObject) response.getResponseObject();
                                if (fullResponse == null || fullResponse.body == null
                                        || fullResponse.getErrorCode() != CustomErrorHandler.OK) {
                                    handler.sendEmptyMessage(SYNC_FAILED);
                                    return;
                                }
                                if (new DBSyncUpdator(App.context).makeUpdateCurrentDataBaseByFullNotes(false, fullResponse)) {
                                    handler.sendEmptyMessage(NOTE_DOWNLOADED);
                                } else {
                                    handler.sendEmptyMessage(SYNC_FAILED);
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onResponseFailed(int code, String message) {
                        // No note left to download ends the sync as finished.
                        if (code == CustomErrorHandler.ACTION_FINISH) {
                            handler.sendEmptyMessage(FULL_SYNC_FINISH);
                        } else {
                            handler.sendEmptyMessage(SYNC_FAILED);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Called on the main thread. The first four follow the header sync; a finished header sync
     * goes on into the download, which reports its own start, progress and end, or, with no note
     * to download, ends the sync through onHeaderSyncFinished.
     */
    public interface SyncStateListener {
        void onHeaderSyncStarted();

        void onHeaderSyncFinished();

        void onSyncFailed();

        void onSyncUpdateUI();

        void onFullSyncStarted();

        void onFullSyncFinished();

        void onCurrentProgressChanged(int currentProgress, int maxProgress);
    }
}
