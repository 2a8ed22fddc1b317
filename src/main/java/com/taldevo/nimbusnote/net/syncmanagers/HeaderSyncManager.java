/*
 * Runs one header sync pass as a chain of steps, each started by a message to a main-looper
 * Handler: fetch the structure response and update the local database from its headers, send the
 * fast upload, upload notes one at a time until the server ends the loop, then refresh account
 * info. Network callbacks and database writes run on background threads, which post message codes
 * back so that listener callbacks and the next step begin on the main thread. Error responses post
 * SYNC_FAILED, which only calls onSyncFailed and starts no further step. The upload loop shares
 * currentUploadGlobalId between the thread that starts an upload and the thread handling its
 * response, and quota values are written to static Account fields and app preferences.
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
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NotesFullLimitEvent;
import com.taldevo.nimbusnote.net.CustomErrorHandler;
import com.taldevo.nimbusnote.net.URClientRequestExecutorService;
import com.taldevo.nimbusnote.net.responsedata.FastOrFullSyncResponseObject;
import com.taldevo.nimbusnote.net.responsedata.GetStructureResponseObject;
import com.taldevo.nimbusnote.net.responsedata.UserInfoResponseData;
import com.taldevo.nimbusnote.services.FullSyncService;
import com.taldevo.nimbusnote.services.HeaderSyncService;
import com.taldevo.nimbusnote.synchronization.sync.DBSyncUpdator;
import com.taldevo.nimbusnote.synchronization.SyncLog;
import co.lorretia.core.utils.AppPreferences;
import com.norneno.urclient.OnResponseListener;
import com.norneno.urclient.OnStartListener;
import com.norneno.urclient.Response;

import de.greenrobot.event.EventBus;

public class HeaderSyncManager implements ISyncManager {

    /**
     * Message what-codes routed by the switch in initHandler. The upload and user-info START codes
     * launch their step, while STRUCTURE_SYNC_START only notifies the listener, because exec
     * launches the structure request directly.
     */
    private final int STRUCTURE_SYNC_START = 11;
    private final int STRUCTURE_SYNC_FINISH = 12;
    private final int UPLOAD_FAST_SYNC_START = 13;
    private final int UPLOAD_FAST_SYNC_FINISH = 14;
    private final int UPLOAD_FULL_SYNC_START = 15;
    private final int UPLOAD_FULL_SYNC_FINISH = 16;
    private final int SYNC_FAILED = 17;
    private final int USER_INFO_START = 18;
    private final int USER_INFO_FINISH = 19;
    private final int UPDATE_UI = 20;

    Handler handler;
    private HeaderSyncStateListener syncStateListener;
    /**
     * Global id of the note whose full upload is in flight. It is set by the thread that starts
     * the upload, and the response callbacks read it and then reset it to null. It is the row key
     * for the local update after a success or a wrong-arguments error.
     */
    private String currentUploadGlobalId;

    /**
     * The listener is required up front because every handler branch calls it without a null
     * check, so a null listener fails here rather than later on the main thread.
     */
    public HeaderSyncManager(HeaderSyncStateListener syncStateListener) {
        this.syncStateListener = syncStateListener;
        if (this.syncStateListener == null) {
            throw new NullPointerException("HeaderSyncStateListener syncStateListener can't be a NULL");
        }
        // The handler must exist before exec, since every request callback posts to it.
        initHandler();
    }

    /**
     * Only starts the first request; every later step is driven by handler messages, so exec
     * returns while the pass is still running.
     */
    @Override
    public void exec() {
        makeStructureDataSync();
    }

    private void initHandler() {
        // Bound to the main looper, so listener calls and the upload and user-info starters run on
        // the UI thread whichever thread posted the message, in the order the messages were
        // posted.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case STRUCTURE_SYNC_START:
                        syncStateListener.onHeaderSyncStarted();
                        break;
                    case STRUCTURE_SYNC_FINISH:
                        // This UPDATE_UI is queued behind messages already waiting. After a
                        // structure update the worker has already posted UPLOAD_FAST_SYNC_START,
                        // so the fast upload launches first and the UI refresh follows it.
                        handler.sendEmptyMessage(UPDATE_UI);
                        // Persists the static Account.LAST_UPDATE_TIME, which nothing in this
                        // class assigns, only once the structure has been applied.
                        App.getAppPreferences().putLong("last_update_time", Account.LAST_UPDATE_TIME);
                        break;
                    case UPLOAD_FAST_SYNC_START:
                        makeUploadFastSync();
                        break;
                    case UPLOAD_FAST_SYNC_FINISH:
                        handler.sendEmptyMessage(UPDATE_UI);
                        break;
                    case UPLOAD_FULL_SYNC_START:
                        makeUploadFullSync();
                        break;
                    case UPLOAD_FULL_SYNC_FINISH:
                        handler.sendEmptyMessage(UPDATE_UI);
                        break;
                    case SYNC_FAILED:
                        syncStateListener.onSyncFailed();
                        break;
                    case USER_INFO_START:
                        makeUserInfo();
                        break;
                    case USER_INFO_FINISH:
                        syncStateListener.onHeaderSyncFinished();
                        break;
                    case UPDATE_UI:
                        syncStateListener.onSyncUpdateUI();
                        break;
                }
            }
        };
    }

    /**
     * The start callback announces the pass, and the success callback moves the database update
     * onto a new thread.
     */
    private void makeStructureDataSync() {
        URClientRequestExecutorService.makeGetStructureSync(new OnStartListener() {
            @Override
            public void onRequestStart() {
                //notify about sync started
                handler.sendEmptyMessage(STRUCTURE_SYNC_START);
            }
        }, new OnResponseListener() {
            @Override
            public void onResponseSuccessful(final Response response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        GetStructureResponseObject structureResponseObject = (GetStructureResponseObject) response.getResponseObject();
                        DBSyncUpdator dbSyncUpdator = new DBSyncUpdator(App.context);
                        // Only a true result from the header update continues to the fast upload;
                        // false ends the pass with SYNC_FAILED.
                        if (dbSyncUpdator.makeUpdateCurrentDataBaseByHeaders(structureResponseObject)) {
                            //if updating was successfull
                            handler.sendEmptyMessage(STRUCTURE_SYNC_FINISH);
                            // Posted after STRUCTURE_SYNC_FINISH, so the update time is saved
                            // before the fast upload begins.
                            handler.sendEmptyMessage(UPLOAD_FAST_SYNC_START);
                        } else {
                            //updations notes in BD failed
                            handler.sendEmptyMessage(SYNC_FAILED);
                        }
                    }
                }).start();
            }

            @Override
            public void onResponseFailed(int code, String message) {
                handler.sendEmptyMessage(SYNC_FAILED);
            }
        });
    }

    /**
     * Called on the main thread from UPLOAD_FAST_SYNC_START. On success a worker thread updates
     * local sync state before the full upload loop is started.
     */
    private void makeUploadFastSync() {
        URClientRequestExecutorService.makeUploadSyncFast(new OnResponseListener() {
            @Override
            public void onResponseSuccessful(final Response response) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DBOperation dbOperation = App.getDBOperation();
                        // The shared DBOperation may have a closed connection, so it is reopened
                        // before any write.
                        if (!dbOperation.isOpenDBConnection()) {
                            dbOperation.openDBConnection();
                        }
                        // The tag and folder sync-table clean-up and updateAllMoreThanLimitNotes
                        // all finish before the full upload is posted.
                        dbOperation.clearSyncTableAfterUpdateTags();
                        dbOperation.clearSyncTableAfterUpdateFolder();

                        dbOperation.updateAllMoreThanLimitNotes();

                        handler.sendEmptyMessage(UPLOAD_FAST_SYNC_FINISH);
                        // UPLOAD_FAST_SYNC_FINISH is queued first, so its UPDATE_UI lands after
                        // this message and the first note upload starts before the refresh.
                        handler.sendEmptyMessage(UPLOAD_FULL_SYNC_START);
                    }
                }).start();
            }

            @Override
            public void onResponseFailed(int code, String message) {
                // Only the error text is inspected. An UnknownHostException message shows the
                // cannot-connect string, an IOException message shows a fixed text, and any other
                // message shows no toast; every case still ends with SYNC_FAILED.
                if (message.contains("UnknownHostException")) {
                    String cantConnectError = App.context.getString(R.string.text_cannot_connect_to_server);
                    Toast.makeText(App.context, cantConnectError, Toast.LENGTH_LONG).show();
                } else if (message.contains("IOException")) {
                    Toast.makeText(App.context, "IOException is called", Toast.LENGTH_LONG).show();
                }
                handler.sendEmptyMessage(SYNC_FAILED);
            }
        });
    }

    /**
     * Uploads one note per call, building the request on a new thread. Each successful upload
     * posts UPLOAD_FULL_SYNC_START again, so the calls repeat until onResponseFailed receives
     * ACTION_FINISH or an error code.
     */
    private void makeUploadFullSync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                currentUploadGlobalId = URClientRequestExecutorService.makeUploadSyncFullForServer(new OnResponseListener() {
                    @Override
                    public void onResponseSuccessful(final Response response) {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                final FastOrFullSyncResponseObject notesResponseObject = (FastOrFullSyncResponseObject) response.getResponseObject();
                                Log.d("onResponseSuccessful", "curr upd note: " + currentUploadGlobalId);
                                // With no id recorded there is no row to mark, so the id is reset
                                // and no message is posted. From this branch the loop neither
                                // continues nor reports finish or failure.
                                if (currentUploadGlobalId != null) {
                                    DBOperation dbOperation = App.getDBOperation();
                                    ContentValues cv = new ContentValues();
                                    cv.put("global_id", currentUploadGlobalId);
                                    cv.put("date_updated", "-1");
                                    cv.put("is_synced", "true");
                                    cv.put("is_downloaded", "true");
                                    cv.put("exist_on_server", "true");
                                    if (!dbOperation.isOpenDBConnection()) {
                                        dbOperation.openDBConnection();
                                    }
                                    dbOperation.updateNote(cv, SyncLog.DELETE);       // set current upload notes temp global id as synced

                                    // The upload response carries the account usage. It replaces
                                    // the in-memory counters and is saved under the same
                                    // preference keys that makeUserInfo writes.
                                    Account.CURRENT_TRAFFIC = notesResponseObject.body.usage.current;
                                    Account.MAX_TRAFFIC = notesResponseObject.body.usage.max;

                                    App.getAppPreferences().putLong("current_traffic", Account.CURRENT_TRAFFIC);
                                    App.getAppPreferences().putLong("max_traffic", Account.MAX_TRAFFIC);

                                    // Posting the start message again uploads the next note. The
                                    // loop ends through onResponseFailed with -911. The id is
                                    // cleared first, so the next round's id is not cleared here.
                                    currentUploadGlobalId = null;
                                    handler.sendEmptyMessage(UPLOAD_FULL_SYNC_START);
                                    return;
                                }
                                currentUploadGlobalId = null;
                            }
                        }).start();
                    }

                    @Override
                    public void onResponseFailed(int code, String message) {
                        switch (code) {
                            // ACTION_FINISH arrives through the failure callback but means the
                            // loop is done. UPLOAD_FULL_SYNC_FINISH queues a UI refresh,
                            // USER_INFO_START begins the last step, and the early return skips the
                            // SYNC_FAILED tail.
                            case CustomErrorHandler.ACTION_FINISH:
                                handler.sendEmptyMessage(UPLOAD_FULL_SYNC_FINISH);
                                handler.sendEmptyMessage(USER_INFO_START);
                                return;
                            // When the quota is exceeded, this clears attachment locations for the
                            // note in flight and stops both sync services through a main-looper
                            // post. The break then falls to the shared tail that resets the id and
                            // posts SYNC_FAILED.
                            case CustomErrorHandler.ERROR_COUNT_ITEMS_QUOTA_EXCEED:
                                DBOperation dbOperation = App.getDBOperation();
                                if (!dbOperation.isOpenDBConnection()) {
                                    dbOperation.openDBConnection();
                                }
                                dbOperation.clearAttachmentsLocation(currentUploadGlobalId);
                                // This local handler shadows the field only inside the switch
                                // block; the SYNC_FAILED send after the switch still uses the
                                // field handler.
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        App.context.stopService(new Intent(App.context, HeaderSyncService.class));
                                        App.context.stopService(new Intent(App.context, FullSyncService.class));
                                    }
                                });
                                break;
                            // The note is marked synced and downloaded with date_updated -1, like
                            // the success path but without exist_on_server and without reopening
                            // the connection. The pass then fails like other errors.
                            case CustomErrorHandler.ERROR_WRONG_ARGUMENTS_COUNT:
                                ContentValues cv = new ContentValues();
                                cv.put("global_id", currentUploadGlobalId);
                                cv.put("is_synced", "true");
                                cv.put("is_downloaded", "true");
                                cv.put("date_updated", "-1");
                                DBOperation dbHelper = App.getDBOperation();
                                dbHelper.updateNote(cv, SyncLog.DELETE);
                                break;
                        }
                        // Every code except ACTION_FINISH reaches this point, unrecognised codes
                        // included, so the id is dropped and the listener gets onSyncFailed.
                        currentUploadGlobalId = null;
                        handler.sendEmptyMessage(SYNC_FAILED);
                    }
                });
            }
        }).start();
    }

    /**
     * Final step: fetches account info on a new thread, copies the quota and premium values into
     * Account statics and preferences, then posts USER_INFO_FINISH, which calls
     * onHeaderSyncFinished.
     */
    private void makeUserInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                URClientRequestExecutorService.makeUserInfoRequest(new OnResponseListener() {
                    @Override
                    public void onResponseSuccessful(final Response response) {
                        // A missing body, premium or usage object throws NullPointerException,
                        // which becomes SYNC_FAILED. A null response object posts nothing, so
                        // neither finish nor failure is reported.
                        try {
                            final UserInfoResponseData userInfoResponse = (UserInfoResponseData) response.getResponseObject();
                            if (userInfoResponse != null) {
                                Log.d("lOG", "Errroeoeoeo userInfoResponse: " + userInfoResponse.errorCode);
                                Account.DAY_TO_QUOTA_RESET = userInfoResponse.body.days_to_quota_reset;
                                Account.PREMIUM_ACTIVATE = userInfoResponse.body.premium.active;
                                Account.PREMIUM_START_DATE = userInfoResponse.body.premium.start_date;
                                Account.PREMIUM_END_DATE = userInfoResponse.body.premium.end_date;
                                Account.MAX_TRAFFIC = userInfoResponse.body.usage.notes.max;
                                Account.CURRENT_TRAFFIC = userInfoResponse.body.usage.notes.current;

                                final AppPreferences appPreferences = App.getAppPreferences();
                                appPreferences.putInt("day_to_quota_reset", Account.DAY_TO_QUOTA_RESET);
                                appPreferences.putBoolean("premium_active", Account.PREMIUM_ACTIVATE);
                                appPreferences.putString("premium_start_date", Account.PREMIUM_START_DATE);
                                appPreferences.putString("premium_end_date", Account.PREMIUM_END_DATE);
                                appPreferences.putLong("max_traffic", Account.MAX_TRAFFIC);
                                appPreferences.putLong("current_traffic", Account.CURRENT_TRAFFIC);

                                appPreferences.putString("premium_activation_source", userInfoResponse.body.premium.source);


                                //check for full limit notes
                                if (!App.getAppPreferences().getString("unique_user_name", Account.OFFLINE_UNIQUE_USER_NAME).equalsIgnoreCase(Account.OFFLINE_UNIQUE_USER_NAME) &&
                                        Account.MAX_TRAFFIC - Account.CURRENT_TRAFFIC < 10000000) {
                                    //10MB

                                    Log.d("MyLog", "FULL_LIMIT_RECEIVER");

                                    // The event fires only for a stored unique_user_name that
                                    // differs, ignoring case, from the offline name (which is also
                                    // the default when none is stored), and only when remaining
                                    // quota is below the threshold. For example, max 100000000 and
                                    // current 95000000 leave 5000000, so the event is posted; with
                                    // current 80000000, 20000000 remain and it is not.
                                    EventBus bus = App.getEventBus();
                                    bus.post(new NotesFullLimitEvent());
                                }

                                // Sent after the values are stored, so onHeaderSyncFinished sees
                                // the refreshed Account fields.
                                handler.sendEmptyMessage(USER_INFO_FINISH);

                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            handler.sendEmptyMessage(SYNC_FAILED);
                        }

                    }

                    @Override
                    public void onResponseFailed(int code, String message) {
                        handler.sendEmptyMessage(SYNC_FAILED);
                    }
                });
            }
        }).start();
    }

    /**
     * Only the main-looper handler calls these methods, so they run on the main thread.
     * onSyncUpdateUI can fire up to three times per pass, after the structure, fast upload and
     * full upload steps.
     */
    public interface HeaderSyncStateListener {
        void onHeaderSyncStarted();

        void onHeaderSyncFinished();

        void onSyncUpdateUI();

        void onSyncFailed();
    }
}
