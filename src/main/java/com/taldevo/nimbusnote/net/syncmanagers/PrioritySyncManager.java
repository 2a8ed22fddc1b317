/*
 * Downloads one note in full, identified by the global id given to the constructor, and reports
 * start, finish and failure to a listener on the main thread. exec builds the request on a new
 * thread and sends it as a POST. A successful response is written to the local database on another
 * thread, and then FINISH or SYNC_FAILED is posted to the main-looper handler. cancel aborts
 * through the stored builder while the shared isRunning flag is set.
 */
package com.taldevo.nimbusnote.net.syncmanagers;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.net.CustomErrorHandler;
import com.taldevo.nimbusnote.net.URClientHelper;
import com.taldevo.nimbusnote.net.URClientRequestExecutorService;
import com.taldevo.nimbusnote.net.responsedata.FullSyncResponseObject;
import com.taldevo.nimbusnote.synchronization.sync.DBSyncUpdator;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.OnStartListener;
import com.norneno.urclient.Response;
import com.norneno.urclient.URClient;

public class PrioritySyncManager implements ISyncManager {

    /**
     * These what-codes only need to differ from one another, since the switch in initHandler
     * routes on them.
     */
    private final int SYNC_FAILED = 17012;
    private final int DOWNLOAD_FULL_SYNC_START = 153243;
    private final int DOWNLOAD_FULL_SYNC_FINISH = 16782;

    /**
     * Static, so it is shared by all instances. It is set when a download starts and cleared on
     * finish, failure or cancel.
     */
    public static boolean isRunning;

    private Handler handler;
    /**
     * Kept so that cancel can abort the request. It stays null until the worker thread assigns it,
     * and until then cancel does nothing.
     */
    private URClient.Builder builder;
    private String currentDownloadGlobalId;
    private SyncStateListener syncStateListener;

    /**
     * A null id is accepted. The request is still built, but a successful response then writes
     * nothing and posts no message.
     */
    public PrioritySyncManager(String currentDownloadGlobalId, SyncStateListener syncStateListener) {
        this.currentDownloadGlobalId = currentDownloadGlobalId;
        this.syncStateListener = syncStateListener;
        if (this.syncStateListener == null) {
            throw new NullPointerException("HeaderSyncStateListener syncStateListener can't be a NULL");
        }
        initHandler();
    }

    @Override
    public void exec() {
        makePriorityFullSync();
    }

    private void initHandler() {
        // isRunning changes only in this handler and in cancel, so each listener call sees the
        // flag already updated.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                Log.e("Handler", "mg.what: " + msg.what);
                switch (msg.what) {
                    case DOWNLOAD_FULL_SYNC_START:
                        isRunning = true;
                        syncStateListener.onPrioritySyncStarted(currentDownloadGlobalId);
                        break;
                    case DOWNLOAD_FULL_SYNC_FINISH:
                        isRunning = false;
                        syncStateListener.onPrioritySyncFinished(currentDownloadGlobalId);
                        break;
                    case SYNC_FAILED:
                        isRunning = false;
                        syncStateListener.onSyncFailed(currentDownloadGlobalId);
                        break;
                }
            }
        };
    }

    private void makePriorityFullSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // isRunning becomes true only after the request reports its start and the main
                // thread handles that message.
                builder = URClientRequestExecutorService.makePriorityFullSync(currentDownloadGlobalId, new OnStartListener() {
                    @Override
                    public void onRequestStart() {
                        handler.sendEmptyMessage(DOWNLOAD_FULL_SYNC_START);
                    }
                }, new OnResponseListener() {
                    @Override
                    public void onResponseSuccessful(final Response response) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if (currentDownloadGlobalId != null) {
                                    FullSyncResponseObject fullResponse = (FullSyncResponseObject) response.getResponseObject();
                                    DBSyncUpdator dbSyncUpdator = new DBSyncUpdator(App.context);
                                    // The result of the database write chooses the message, so a
                                    // response that arrives but fails to apply is still reported
                                    // as a failure.
                                    if (dbSyncUpdator.makeUpdateCurrentDataBaseByFullNotes(true, fullResponse)) {
                                        handler.sendEmptyMessage(DOWNLOAD_FULL_SYNC_FINISH);
                                    } else {
                                        handler.sendEmptyMessage(SYNC_FAILED);
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onResponseFailed(int code, String message) {
                        Log.d("fack", "onResponseFailed upd: " + code);
                        switch (code) {
                            // Although it arrives through the failure callback, ACTION_FINISH
                            // counts as completion: it clears isRunning and calls
                            // onPrioritySyncFinished.
                            case CustomErrorHandler.ACTION_FINISH:
                                handler.sendEmptyMessage(DOWNLOAD_FULL_SYNC_FINISH);
                                break;
                            // Code 188 shows a toast for two recognised causes and is reported
                            // as a failure.
                            case CustomErrorHandler.VOLLEY_ERROR:
                                if (message.contains("UnknownHostException")) {
                                    String cantConnectError = App.context.getString(R.string.text_cannot_connect_to_server);
                                    Toast.makeText(App.context, cantConnectError, Toast.LENGTH_LONG).show();
                                } else if (message.contains("IOException")) {
                                    Toast.makeText(App.context, "IOException is called", Toast.LENGTH_LONG).show();
                                }
                                handler.sendEmptyMessage(SYNC_FAILED);
                                break;
                            // Every other code, unrecognised ones included, also ends in
                            // onSyncFailed.
                            default:
                                handler.sendEmptyMessage(SYNC_FAILED);
                        }
                    }
                });
                // A null builder means no request was created, so the failure is reported at once
                // instead of waiting for a callback.
                if (builder != null) {
                    builder.send(URClientHelper.BASE_URL, URClient.METHOD.POST, FullSyncResponseObject.class);
                } else {
                    handler.sendEmptyMessage(SYNC_FAILED);
                }
            }
        }).start();
    }

    /**
     * Acts only when isRunning and a builder are both set. Because isRunning is static, a download
     * running in another instance also passes the check. The flag is cleared first, so a repeated
     * cancel does nothing, and SYNC_FAILED reports the cancel to the listener as a failure.
     */
    public void cancel() {
        if (isRunning && builder != null) {
            isRunning = false;
            builder.cancel();
            handler.sendEmptyMessage(SYNC_FAILED);
        }
    }

    /**
     * Each callback receives the id passed to the constructor and runs on the main thread.
     */
    public interface SyncStateListener {
        void onPrioritySyncStarted(String currentDownloadGlobalId);

        void onPrioritySyncFinished(String currentDownloadGlobalId);

        void onSyncFailed(String currentDownloadGlobalId);
    }
}
