package co.lorretia.note.db.dao;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.utils.Optional;

import com.norneno.nimbussdk.net.response.NotesUpdateResponse;
import com.norneno.nimbussdk.net.response.entities.AbstractAttachment;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;

import io.reactivex.Single;
import io.realm.Realm;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface AttachmentObjDao extends DaoBase<AttachmentObj> {
    /**
     * Returns a new record dated now and stamped with the current account; callers persist it.
     */
    AttachmentObj create(String globalId, String parentId);

    /**
     * Emits an empty Optional when no record has the id.
     */
    Single<Optional<AttachmentObj>> getAttachAsSingle(String globalId);

    /**
     * Ids without a record are dropped, so the result may be shorter than the input.
     */
    Single<List<AttachmentObj>> getAsSingleList(String[] globalId);

    List<AttachmentObj> getNoteAttachments(String noteID);

    /**
     * Gives the total size, as a float, of the note's attachments lacking both tempName and
     * fileUUID.
     */
    float getNoteAttachmentsForUploadSizeInBytes(String noteGlobalId);

    SyncAttachmentEntity convertToSyncAttachmentEntity(AttachmentObj entity);

    /**
     * In the four methods starting here, inList 0 means the note body and inList 1 means the list.
     */
    List<AttachmentObj> getNoteAttachmentsInNote(String noteGlobalId);

    long getNoteAttachmentsInBodyCount(String noteGlobalId);

    long getNoteAttachmentsInListCount(String noteGlobalId);

    List<AttachmentObj> getNoteAttachmentsInList(String noteGlobalId);

    /**
     * The callback runs after every deletion has finished, including when one of them fails.
     */
    void deleteNoteAttachmentsAndAllDataFromDevice(String noteGlobalId, Function0<Unit> callback);

    void deleteAttachmentsAndAllDataFromDevice(List<String> list, Function0<Unit> callback);

    /**
     * callback must be non-null; it runs at once when the id has no record.
     */
    void deleteAttachmentAndAllDataFromDevice(String globalId, Function0<Unit> callback);

    /**
     * Returns the ids of records whose parentId is the trash marker.
     */
    List<String> getErasedAttachmentsForUploadOnServer();

    /**
     * Blocks until every trash-marked record is deleted, then calls callback.
     */
    void callAfterUploadErasedAttachmentsOnServerI(Function0<Unit> callback);

    /**
     * True only when the stored size is strictly above the workspace limit; a missing record gives
     * false.
     */
    boolean isUploadedAttachmentMoreTrafficLimit(String attachmentGlobalId, String noteGlobalId, IWorkSpace localWorkSpace);

    /**
     * Map keys are attachment ids. Each record that is found gets the server's dates, file UUID
     * and location and is marked attached.
     */
    void callAfterUploadFullSync(String noteGlobalId,
                                          Map<String, NotesUpdateResponse.Body.SavedAttachment> attachmentData,
                                          Function0<Unit> callback
    );

    void callAfterUploadRenamedAttachments(String noteGlobalId, Function0<Unit> callback);

    /**
     * Deletes records and files, then refreshes each affected note; a null or empty list calls
     * back at once.
     */
    void deleteRemovedItemsDownloadedFromServer(List<String> globalIds, Function0<Unit> callback);

    /**
     * The prior name is kept for upload and the parent note is flagged for sync.
     */
    void renameAttachment(String attachmentGid, String newName, Function0<Unit> callback);

    void moveAttachmentToTrash(String attachGlobalId, Function0<Unit> callback);

    void restoreAttachmentFromTrash(String attachGlobalId, String noteGlobalId, Function0<Unit> callback);

    /**
     * Keeps the record, stamps sync dates, and stores the note's list-attachment count on the
     * note.
     */
    void eraseAttachFromTrash(String attachGlobalId, String noteGlobalId, Function0<Unit> callback);

    List<AbstractAttachment> getRenamedAttachmentsForUploadOnServer(String noteGlobalId);

    List<AttachmentObj> getNotDownloadedAttachmentFromDownloadedNotesForDownloadFromServer();

    /**
     * Removes body attachments whose paths the editor no longer lists, except actualGlobalId; an
     * empty actualGlobalId removes nothing.
     */
    void deleteRemovedAttachmentsInNoteFromEditor(
            String noteGlobalId, String[] attachmentsFilesPath, String actualGlobalId, Function0<Unit> callback);

    /**
     * Matches by substring of the stored localPath and returns the first hit, or null.
     */
    String getAttachmentGlobalIdByLocalPath(String localPath);

    AttachmentObj getAttachmentByLocalPath(String localPath);

    /**
     * Returns records that are downloaded, not attached to a note, and not in an upload process
     * unless their id is in the skip set.
     */
    List<AttachmentObj> getAvailableAttachmentsForUpload();

    List<AttachmentObj> getAvailableAttachmentsForUpload(Set<String> skipAttachments);

    /**
     * A null noteGlobalId scans records of all notes.
     */
    List<AttachmentObj> getAvailableAttachmentsForUpload(Set<String> skipAttachments, String noteGlobalId);

    /* Older attachment operations (AttachmentObjDaoImpl): those without a Realm open their own;
       those with one work in the caller's write transaction on it. */
    AttachmentObj get(String attachmentId);
    void eraseAll(Realm realm, String parentId);
    /**
     * A call with exactly one String after the Realm binds to the parentId overload above, because
     * Java picks a non-varargs match before a varargs one.
     */
    void eraseAll(Realm realm, String... attachGlobalIds);
    SyncAttachmentEntity convertToSyncAttachmentEntityForManualDownload(AttachmentObj a);
    List<AttachmentObj> getNoteAttachmentsInEncryptedNote(String parentId);
    void deleteNoteAttachmentsAndAllDataFromDevice(Realm realm, String noteGlobalId);
    void deleteAttachmentsAndAllDataFromDevice(Realm realm, List<String> globalIdsForRemoving);
    boolean checkIfAttachmentExist(String attachGlobalId);
    void deleteAttachmentAndAllDataFromDevice(Realm realm, String attachGlobalId);
    void callAfterUploadErasedAttachmentsOnServerI();
    List<AttachmentObj> getNoteAttachmentForUploadOnServer(String noteGlobalId);
    /**
     * This takes a workspace id string, whereas isUploadedAttachmentMoreTrafficLimit takes an
     * IWorkSpace object.
     */
    boolean isUploadedAttachmentsMoreTrafficLimit(String noteId, String workSpaceId);
    void callAfterUploadFullSyncI(String parentId, Map<String, NotesUpdateResponse.Body.SavedAttachment> result);
    void callAfterUploadRenamedAttachmentsI(String parentId);
    void deleteRemovedItemsDownloadedFromServerI(List<String> globalIdsForRemoving);
    void updateTempNameAfterUploadOnServerI(String attachmentGlobalId, String uploadedAttachmentServerTempname);
    void updateAttachmentsDownloadedFromServerI(List<AttachmentObj> attachmentsForWriteInBase);
    void updateAttachementsFromMigrationI(List<AttachmentObj> listMigrtionSortedAttachemntsItem);
    void updateAttachmentFromMigrationSyncLogI(AttachmentObj attachmentForUpdateItself);
    void transitOfflineAccountDataToAuthAccountI();
    void renameAttachmentI(String attachGlobalId, String formattedNoteAttachmentName);
    void moveAttachmentToTrashI(String attachGlobalId);
    void restoreAttachmentFromTrashI(String attachGlobalId, String noteGlobalId);
    void eraseAttachFromTrashI(String attachGlobalId);
    boolean checkIfAttachIsDownloaded(String globalId);
    boolean checkIfAllInNoteAttachmentsAreDownloaded(String parentId);
    boolean checkIfAllNoteAttachmentsAreDownloaded(String parentId);
    void updateAttachmentFromManualDownloadI(AttachmentObj attachmentObjFromServer);
    long getAttachmentSize(String attachGlobalId);
    String getDisplayNameWithoutExtension(String displayName);
    String[] getDisplayNameWithExtensionAsArray(String displayName);
    void deleteRemovedAttachmentsInNoteFromEditorI(String noteGlobalId, String[] imagesFromEditor, String excludeTextAttachmentGlobalId);
    void updateAttachmentsFromEncryptNoteFromCryptManagerI(List<AttachmentObj> attachments);
    void updateAttachmentFromEncryptAttachmentFromCryptManagerI(AttachmentObj attachment);
    void updateAttachmentFromDecryptAttachmentForOpenFromCryptManagerI(AttachmentObj attachmentEncrypted);
    void updateAttachmentsFromDecryptImagesI(List<AttachmentObj> encryptedAttachments);
    void updateAttachmentFromSaveAttachPlugin(AttachmentObj attachment);
    void updateAttachmentFromOneUtils(AttachmentObj attachObj);
    boolean checkIfEncryptedNoteHasNotEncryptedAttachments(String noteIdEncrypted);
    List<AttachmentObj> getNoteNotEncryptedAttachments(String noteIdEncrypted);
    boolean isNoteAttachmentsAreNotMoreThanCryptSizeLimit(String noteIdEncrypted);
    boolean isCanDownloadAttach(String attachmentGlobalId);
    List<AttachmentObj> getUploadedAttachmentButNoteAttachedToNoteForUploadOnServer(String parentId);
}
