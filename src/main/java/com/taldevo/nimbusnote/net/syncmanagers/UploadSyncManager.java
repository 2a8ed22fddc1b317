/*
 * Runs an upload sync in two phases and reports the outcome through a listener. exec sends one
 * fast upload request. On success a worker thread clears sync-table entries for tags and folders
 * and updates notes over a limit, then posts a message to a main-looper handler that starts the
 * full phase. The full phase issues one request at a time: each success that carries an id marks
 * that note synced, stores the traffic figures and posts the start message again. The loop ends
 * when a success carries no id or the failure callback reports a code, ACTION_FINISH being the
 * normal end. The handler delivers finish and failure to the listener on the main thread.
 */
package com.taldevo.nimbusnote.net.syncmanagers;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.net.CustomErrorHandler;
import com.taldevo.nimbusnote.net.URClientRequestExecutorService;
import com.taldevo.nimbusnote.net.responsedata.FastOrFullSyncResponseObject;
import com.taldevo.nimbusnote.services.FullSyncService;
import com.taldevo.nimbusnote.services.HeaderSyncService;
import com.taldevo.nimbusnote.synchronization.SyncLog;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.Response;

public class UploadSyncManager implements ISyncManager {

    /**
     * Message codes read by the handler built in initHandler.
     */
    private final int UPLOAD_FAST_SYNC_START = 13;
    private final int UPLOAD_FULL_SYNC_START = 15;
    private final int UPLOAD_FULL_SYNC_FINISH = 16;
    private final int SYNC_FAILED = 17;

    private HeaderSyncStateListener syncStateListener;
    /**
     * Global id returned by the current full upload request; the response callbacks read it to
     * know which note the response belongs to. It is written on the request thread and read on
     * callback threads, and every path except ACTION_FINISH resets it to null.
     */
    String currentUploadGlobalId;
    /**
     * Bound to the main looper, so phase changes and listener calls run on the main thread
     * whichever thread posts the message.
     */
    Handler handler;

    /**
     * Fails fast with NullPointerException on a null listener, since the handler calls it without
     * checks; the handler is built here so it exists before exec posts any message.
     */
    public UploadSyncManager(HeaderSyncStateListener syncStateListener) {
        this.syncStateListener = syncStateListener;

        if (this.syncStateListener == null) {
            throw new NullPointerException("HeaderSyncStateListener syncStateListener can't be a NULL");
        }

        initHandler();
    }

    @Override
    public void exec() {
        makeUploadFastSync();
    }

    private void initHandler() {
        // Each message either starts one more full upload request or forwards the end of the sync
        // to the listener.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case UPLOAD_FULL_SYNC_START:
                        makeUploadFullSync();
                        break;

                    case UPLOAD_FULL_SYNC_FINISH:
                        syncStateListener.onHeaderSyncFinished();
                        break;

                    case SYNC_FAILED:
                        syncStateListener.onSyncFailed();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    private void makeUploadFastSync() {
        URClientRequestExecutorService.makeUploadSyncFast(new OnResponseListener() {
            @Override
            public void onResponseSuccessful(Response response) {
                // The database clean-up runs on its own thread, and the full phase is started only
                // after all three steps finish, by the message posted last.
                new Thread(() -> {
                    DBOperation db = App.getDBOperation();

                    if (!db.isOpenDBConnection()) db.openDBConnection();
                    db.clearSyncTableAfterUpdateTags();
                    db.clearSyncTableAfterUpdateFolder();
                    db.updateAllMoreThanLimitNotes();
                    handler.sendEmptyMessage(UPLOAD_FULL_SYNC_START);
                }).start();
            }

            @Override
            public void onResponseFailed(int responseCode, String msg) {
                // Only messages containing these two exception names get a toast; every failure,
                // with or without one, ends in SYNC_FAILED.
                if(msg.contains("UnknownHostException")) {
                    String text = App.context.getString(R.string.text_cannot_connect_to_server);
                    Toast.makeText(App.context, text, Toast.LENGTH_LONG).show();
                } else if(msg.contains("IOException")) {
                    Toast.makeText(App.context, "IOException is called", Toast.LENGTH_LONG).show();
                }
                handler.sendEmptyMessage(SYNC_FAILED);
            }
        });
    }

    /**
     * Each call issues one full upload request from a new thread and keeps the id it returns so
     * the callbacks can update that note; the handler calls it again after each successful upload.
     */
    private void makeUploadFullSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                currentUploadGlobalId = URClientRequestExecutorService.makeUploadSyncFullForServer(new OnResponseListener() {
                    @Override
                    public void onResponseSuccessful(Response response) {
                        new Thread(() -> {
                            // The usage figures in this response are read only when an id is
                            // present.
                            FastOrFullSyncResponseObject fastOrFullSyncResponseObject = (FastOrFullSyncResponseObject) response.getResponseObject();
                            Log.d("onResponseSuccessful", "curr upd note: " + currentUploadGlobalId);
                            if (currentUploadGlobalId != null) {
                                DBOperation db = App.getDBOperation();

                                ContentValues contentValues = new ContentValues();
                                // Marks the uploaded note, keyed by its global id, as synced,
                                // downloaded and present on the server, with date_updated written
                                // as "-1".
                                contentValues.put("global_id", currentUploadGlobalId);
                                contentValues.put("date_updated", "-1");
                                contentValues.put("is_synced", "true");
                                contentValues.put("is_downloaded", "true");
                                contentValues.put("exist_on_server", "true");

                                if (!db.isOpenDBConnection()) {
                                    db.openDBConnection();
                                }

                                db.updateNote(contentValues, SyncLog.DELETE);

                                // Traffic usage from the response is kept both in the Account
                                // statics and in app preferences.
                                Account.CURRENT_TRAFFIC = fastOrFullSyncResponseObject.body.usage.current;
                                Account.MAX_TRAFFIC = fastOrFullSyncResponseObject.body.usage.max;

                                App.getAppPreferences().putLong("current_traffic", Account.CURRENT_TRAFFIC);
                                App.getAppPreferences().putLong("max_traffic", Account.MAX_TRAFFIC);

                                //continue uploading note to server
                                currentUploadGlobalId = null;
                                // Posting the start message again sends the next full upload
                                // request through the handler on the main thread.
                                handler.sendEmptyMessage(UPLOAD_FULL_SYNC_START);
                                return;
                            }
                            // With no id, no message is posted, so neither the listener nor a next
                            // request is triggered from here.
                            currentUploadGlobalId = null;
                        }).start();
                    }

                    @Override
                    public void onResponseFailed(int responseCode, String msg) {
                        // Two error codes do local clean-up before the sync is reported failed,
                        // ACTION_FINISH reports success, and any other code only reports failure.
                        switch (responseCode) {
                            case CustomErrorHandler.ERROR_COUNT_ITEMS_QUOTA_EXCEED: {
                                DBOperation db = App.getDBOperation();
                                if (!db.isOpenDBConnection()) {
                                    db.openDBConnection();
                                }
                                // Clears the attachment location stored for the note being
                                // uploaded, then stops both the header and full sync services from
                                // the main thread.
                                db.clearAttachmentsLocation(currentUploadGlobalId);
                                // A new local handler, not the field; it only posts the
                                // stopService calls, and the field handler still sends SYNC_FAILED
                                // after the switch.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.context.stopService(new Intent(App.context, HeaderSyncService.class));
                                        App.context.stopService(new Intent(App.context, FullSyncService.class));
                                    }
                                });
                                break;
                            }
                            // Marks the note as synced and downloaded, without the exist_on_server
                            // flag the success path sets; the sync is still reported failed after
                            // the switch.
                            case CustomErrorHandler.ERROR_WRONG_ARGUMENTS_COUNT: {
                                ContentValues contentValues = new ContentValues();
                                contentValues.put("global_id", currentUploadGlobalId);
                                contentValues.put("is_synced", "true");
                                contentValues.put("is_downloaded", "true");
                                contentValues.put("date_updated", "-1");

                                App.getDBOperation().updateNote(contentValues, SyncLog.DELETE);
                                break;
                            }
                            // ACTION_FINISH arrives through the failure callback and is the normal
                            // end of the full phase; returning skips the SYNC_FAILED below and
                            // leaves the id field as it was.
                            case CustomErrorHandler.ACTION_FINISH: {
                                handler.sendEmptyMessage(UPLOAD_FULL_SYNC_FINISH);
                                return;
                            }
                            default:
                                break;
                        }
                        currentUploadGlobalId = null;
                        handler.sendEmptyMessage(SYNC_FAILED);
                    }
                });
            }
        }).start();
    }

    /**
     * Called from the handler on the main thread when the full phase finishes or any phase fails.
     */
    public interface HeaderSyncStateListener {
        void onHeaderSyncFinished();

        void onSyncFailed();
    }
}
