package co.lorretia.note.db.dao;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.dao.base.DaoBase;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.utils.Optional;

import com.norneno.nimbussdk.net.response.NotesUpdateResponse;
import com.norneno.nimbussdk.net.response.entities.AbstractAttachment;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;

import io.reactivex.Single;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Attachment storage. Methods that take a callback invoke it when the work finishes, and the
 * implementation also invokes it after errors. Attachments are grouped by parentId, which is
 * either a note's global id or the erased marker.
 */
public interface AttachmentObjDao extends DaoBase<AttachmentObj> {
    AttachmentObj create(String globalId, String parentId);

    Single<Optional<AttachmentObj>> getAttachAsSingle(String globalId);

    Single<List<AttachmentObj>> getAsSingleList(String[] globalId);

    List<AttachmentObj> getNoteAttachments(String noteID);

    /**
     * Sum of sizes of the note's attachments that have no tempName and no fileUUID.
     */
    float getNoteAttachmentsForUploadSizeInBytes(String noteGlobalId);

    SyncAttachmentEntity convertToSyncAttachmentEntity(AttachmentObj entity);

    List<AttachmentObj> getNoteAttachmentsInNote(String noteGlobalId);

    long getNoteAttachmentsInBodyCount(String noteGlobalId);

    long getNoteAttachmentsInListCount(String noteGlobalId);

    List<AttachmentObj> getNoteAttachmentsInList(String noteGlobalId);

    void deleteNoteAttachmentsAndAllDataFromDevice(String noteGlobalId, Function0<Unit> callback);

    void deleteAttachmentsAndAllDataFromDevice(List<String> list, Function0<Unit> callback);

    void deleteAttachmentAndAllDataFromDevice(String globalId, Function0<Unit> callback);

    List<String> getErasedAttachmentsForUploadOnServer();

    /**
     * Removes erased attachments and their files, blocking until done, then invokes the callback.
     */
    void callAfterUploadErasedAttachmentsOnServerI(Function0<Unit> callback);

    /**
     * True only when the stored size is strictly above the workspace's attachment limit.
     */
    boolean isUploadedAttachmentMoreTrafficLimit(String attachmentGlobalId, String noteGlobalId, IWorkSpace localWorkSpace);

    void callAfterUploadFullSync(String noteGlobalId,
                                          Map<String, NotesUpdateResponse.Body.SavedAttachment> attachmentData,
                                          Function0<Unit> callback
    );

    void callAfterUploadRenamedAttachments(String noteGlobalId, Function0<Unit> callback);

    /**
     * Null or empty globalIds only invoke the callback.
     */
    void deleteRemovedItemsDownloadedFromServer(List<String> globalIds, Function0<Unit> callback);

    void renameAttachment(String attachmentGid, String newName, Function0<Unit> callback);

    void moveAttachmentToTrash(String attachGlobalId, Function0<Unit> callback);

    void restoreAttachmentFromTrash(String attachGlobalId, String noteGlobalId, Function0<Unit> callback);

    void eraseAttachFromTrash(String attachGlobalId, String noteGlobalId, Function0<Unit> callback);

    List<AbstractAttachment> getRenamedAttachmentsForUploadOnServer(String noteGlobalId);

    List<AttachmentObj> getNotDownloadedAttachmentFromDownloadedNotesForDownloadFromServer();

    void deleteRemovedAttachmentsInNoteFromEditor(
            String noteGlobalId, String[] attachmentsFilesPath, String actualGlobalId, Function0<Unit> callback);

    String getAttachmentGlobalIdByLocalPath(String localPath);

    AttachmentObj getAttachmentByLocalPath(String localPath);

    List<AttachmentObj> getAvailableAttachmentsForUpload();

    List<AttachmentObj> getAvailableAttachmentsForUpload(Set<String> skipAttachments);

    /**
     * A null noteGlobalId searches attachments of all notes.
     */
    List<AttachmentObj> getAvailableAttachmentsForUpload(Set<String> skipAttachments, String noteGlobalId);
}
