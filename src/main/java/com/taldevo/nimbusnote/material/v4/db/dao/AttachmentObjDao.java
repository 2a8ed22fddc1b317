/*
 * Declares the attachment data operations: size and count queries, lists of attachments to upload
 * with follow-up calls after upload, download-state checks, renaming and trash moves, deletion
 * from the device, migration updates, and conversion to the SDK's SyncAttachmentEntity. Most
 * methods identify records by global id strings; only the three deletion methods and the two
 * eraseAll overloads take a Realm from the caller.
 */
package com.taldevo.nimbusnote.material.v4.db.dao;

import android.support.annotation.Nullable;

import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.norneno.nimbussdk.net.response.entities.AbstractAttachment;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;

import io.realm.Realm;

import java.util.List;

public interface AttachmentObjDao {

    /**
     * The size comes back as a float in bytes, while getAttachmentSizeinMegabytes and
     * getAttachmentSizeFormatStr work in megabytes, so convert before mixing them.
     */
    float getNoteAttachmentsForUploadSizeInBytes(String listGlobalId);

    boolean checkIfAttachmentNotMoreThanLimitAttachmentSize(String globalId);

    long getNoteAttachmentsInListCount(String noteGlobalId);

    long getNoteAttachmentsInBodyCount(String noteGlobalId);

    List<AbstractAttachment> getRenamedAttachmentsForUploadOnServer(String listGlobalId);

    List<String> getErasedAttachmentsForUploadOnServer();

    void callAfterUploadFullSyncI(String listGlobalId, long timeServer);

    void callAfterUploadRenamedAttachmentsI(String listGlobalId);

    void callAfterUploadErasedAttachmentsOnServerI();

    List<AttachmentObj> getNoteAttachmentForUploadOnServer(String listGlobalId);

    String getAttachmentSizeFormatStr(float sizeInMegabytes);

    float getAttachmentSizeinMegabytes(String globalId);

    String getDisplayNameWithoutExtension(String displayName);

    String[] getDisplayNameWithExtensionAsArray(String displayName);

    /**
     * Takes only a display name and a local path; unlike updateAttachmentI it has no parent id
     * parameter.
     */
    AttachmentObj create(String displayName, String localPath);

    /**
     * Parameters are positional, with seven Strings in a row (globalId, parentId, displayName,
     * extension, fuuid, localPath, location) and typeExtra after the int type; swapping two of
     * them still compiles.
     */
    void updateAttachmentI(String globalId, String parentId, String displayName, String extension, String fuuid,
                           String localPath, String location, int type, String typeExtra, long size, long timeServer,
                           boolean withFileDownloaded);

    AttachmentObj get(String globalId);

    boolean checkIfAttachmentExist(String globalId);

    boolean checkIfAllNoteAttachmentsAreDownloaded(String noteGlobalId);

    boolean checkIfAllInNoteAttachmentsAreDownloaded(String noteGlobalId);

    List<AttachmentObj> getNotDownloadedAttachmentFromDownloadedNotesForDownloadFromServer();

    SyncAttachmentEntity convertToSyncAttachmentEntity(AttachmentObj attachmentObj);

    SyncAttachmentEntity convertToSyncAttachmentEntityForManualDownload(AttachmentObj attachmentObj);

    List<AttachmentObj> getNoteAttachmentsInList(String noteGlobalId);

    List<AttachmentObj> getNoteAttachmentsInNote(String noteGlobalId);

    List<AttachmentObj> getNoteAttachments(String noteGlobalId);

    void updateAttachmentsDownloadedFromServerI(List<AttachmentObj> attachments);

    void updateAttachementsFromMigrationI(List<AttachmentObj> attachments);

    void updateAttachmentFromMigrationSyncLogI(AttachmentObj attachmentObj);

    void updateAttachmentFromManualDownloadI(AttachmentObj attachmentObj);

    boolean checkIfAttachIsDownloaded(String attachmentGlobalId);

    void renameAttachmentI(String globalId, String newDisplayName);

    void moveAttachmentToTrashI(String globalId);

    void eraseAttachFromTrashI(String globalId);

    void restoreAttachmentFromTrashI(String attachmentGlobalId, String parentId);

    void deleteNoteAttachmentsAndAllDataFromDevice(Realm r, String noteGlobalId);

    void deleteAttachmentsAndAllDataFromDevice(Realm r, List<String> attachmentsGlobalIds);

    void deleteAttachmentAndAllDataFromDevice(Realm r, String attachmentGlobalId);

    void updateTempNameAfterUploadOnServerI(String attachmentGlobalId, String attachmentTempName);

    /**
     * With exactly one String argument, Java picks the non-varargs eraseAll(Realm, String
     * parentId) overload, so to pass a single auth token here call eraseAll(r, new
     * String[]{token}).
     */
    void eraseAll(Realm r, String... authTokens);

    void eraseAll(Realm r, String parentId);

    void transitOfflineAccountDataToAuthAccountI();

    void deleteRemovedAttachmentsInNoteFromEditorI(String noteGlobalId, String[] dividedAttachs);

    void deleteRemovedItemsDownloadedFromServerI(List<String> attachsGlobalIds);

    /**
     * May return null, as annotated, so callers must check before using the id.
     */
    @Nullable
    String getAttachmentGlobalIdByLocalPath(String filePath);
}
