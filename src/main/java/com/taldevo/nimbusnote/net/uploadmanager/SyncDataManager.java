/*
 * Static helpers that build upload and download sync request data from the local database, each
 * first opening the shared connection if it is closed.
 */
package com.taldevo.nimbusnote.net.uploadmanager;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.net.requestdata.UploadSyncFastRequestData;
import com.taldevo.nimbusnote.net.requestdata.UploadSyncFullRequestData;

public class SyncDataManager {

    public static UploadSyncFastRequestData getUploadSyncFastRequestData(){
        DBOperation db = App.getDBOperation();

        if(!db.isOpenDBConnection())
            db.openDBConnection();

        UploadSyncFastRequestData uploadSyncFastRequestData = new UploadSyncFastRequestData();

        // The fast upload payload combines two queries: items to remove on the server and notes to
        // store there.
        uploadSyncFastRequestData.body.remove = db.getUploadSyncFastDataForDeleteOnServer();
        uploadSyncFastRequestData.body.store.notes = db.getUploadSyncFastDataForUploadOnServer();

        return uploadSyncFastRequestData;
    }

    public static UploadSyncFullRequestData getUploadSyncFullRequestData(){
        DBOperation db = App.getDBOperation();

        if(!db.isOpenDBConnection())
            db.openDBConnection();

        // The full upload helper and both download helpers return the database result unchanged.
        return db.getUploadSyncFullDataForUploadOnServer();
    }

    public static String getDownloadFullSyncRequestData(){
        DBOperation db = App.getDBOperation();

        if(!db.isOpenDBConnection())
            db.openDBConnection();

        return db.getAvailableForDownloadNote();
    }

    public static String getDownloadRecentNotesSyncRequestData(){
        DBOperation db = App.getDBOperation();

        if(!db.isOpenDBConnection())
            db.openDBConnection();

        return db.getAvailableForDownloadRecentNote();
    }
}
