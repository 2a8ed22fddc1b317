/*
 * Stores and queries note attachments in Realm and keeps their files on disk in step with the
 * rows. Read methods open a realm through the base class, query it, return detached copies made
 * with copyFromRealm, and close the realm. Write methods send their changes through
 * DBInjector.exec or execWBT on that same realm. Many queries are narrowed to the signed-in
 * account by uniqueUserName, while some match on parentId alone. Trashing replaces an attachment's
 * parentId with the ERASED_FROM_TRASH marker, and a rename keeps the previous name in
 * oldDisplayName until a later call clears it after upload.
 */
package co.lorretia.note.db.dao;

import android.support.annotation.Nullable;
import android.util.Log;
import android.webkit.MimeTypeMap;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.exceptions.TooMuchAttachmentSizeException;
import co.lorretia.nimbusnote.widgets.updates.WidgetUpdater;
import co.lorretia.note.app.App;
import co.lorretia.note.db.DBInjector;
import co.lorretia.note.db.dao.base.BaseDaoImpl;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.SortTypeUtil;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.NotesUpdateResponse;
import com.norneno.nimbussdk.net.response.entities.AbstractAttachment;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentRenamedEntity;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Realm-backed attachment DAO scoped to one workspace; the realm lifecycle comes from BaseDaoImpl,
 * and every public method here opens and closes its own realm unless the caller passes one in.
 */
public abstract class AttachmentObjDaoImpl extends BaseDaoImpl<AttachmentObj> implements AttachmentObjDao {

    /**
     * The workspace id is only forwarded to the base class, which uses it to obtain realm
     * instances.
     */
    protected AttachmentObjDaoImpl(String workSpaceId) {
        super(workSpaceId);
    }

    @Override
    public AttachmentObj create(String globalId, String parentId) {
        // Builds an unmanaged object and does not save it; the caller must persist it, for example
        // through one of the update methods below.
        AttachmentObj attach = new AttachmentObj();
        attach.realmSet$globalId(globalId);
        attach.realmSet$parentId(parentId);
        // dateAdded and syncDate start out equal, both being the current time in seconds.
        attach.realmSet$dateAdded(DateTime.getCurrentTimeInSeconds());
        attach.realmSet$syncDate(attach.realmGet$dateAdded());
        attach.realmSet$location(null);
        attach.setLocalPath(null);
        attach.setEncryptedLocalPath(null);
        attach.realmSet$tempName(null);
        attach.realmSet$type(null);
        attach.realmSet$typeExtra(null);
        attach.realmSet$size(0);
        attach.realmSet$extension(null);
        attach.realmSet$displayName(null);
        attach.realmSet$oldDisplayName(null);
        // inList 0 puts the attachment in the note body; the counting methods below treat inList 1
        // as the attachment list.
        attach.realmSet$inList(0);
        attach.realmSet$isEncrypted(0);
        // The row is tagged with the current account so that getUserAttachmentsR finds it later.
        attach.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        attach.realmSet$fileUUID(null);
        return attach;
    }

    @Override
    public AttachmentObj get(String attachmentId) {
        // если по какой-то причине пришел null
        attachmentId = attachmentId == null ? "" : attachmentId;
        // This lookup goes through getAllAttachmentsR, so it is not narrowed to the current
        // account, unlike getR.
        Realm realm = getRealmInstance();
        AttachmentObj attach = getAllAttachmentsR(realm).equalTo("globalId", attachmentId).findFirst();
        // The copy is detached from the realm, so the caller can still read it after the realm is
        // closed on the next line; when nothing matches, null is returned.
        if (isValid(attach))
            attach = copyFromDB(realm, attach);
        closeRealmInstance(realm);
        return attach;
    }

    /**
     * Returns a managed object tied to the given realm and limited to the current account, so it
     * is only usable while that realm stays open, and changes to it need the caller's write
     * context.
     */
    private AttachmentObj getR(Realm realm, String attachmentId) {
        // если по какой-то причине пришел null
        attachmentId = (attachmentId == null ? "" : attachmentId);
        return getUserAttachmentsR(realm).equalTo("globalId", attachmentId).findFirst();
    }

    /**
     * copyToRealmOrUpdate inserts the object or replaces the stored row with the same primary key,
     * and it has to run inside a write transaction.
     */
    private void update(Realm realm, AttachmentObj attachment) {
        realm.copyToRealmOrUpdate(attachment);
    }

    private void update(Realm realm, List<AttachmentObj> attachmentsList) {
        realm.copyToRealmOrUpdate(attachmentsList);
    }

    /**
     * A managed object becomes invalid once its row is deleted or its realm is closed, so both
     * checks are needed before fields are read.
     */
    private boolean isValid(AttachmentObj attachment) {
        return attachment != null && attachment.isValid();
    }

    private AttachmentObj copyFromDB(Realm realm, AttachmentObj attach) {
        return realm.copyFromRealm(attach);
    }

    private List<AttachmentObj> copyFromDB(Realm realm, RealmResults<AttachmentObj> attachments) {
        return realm.copyFromRealm(attachments);
    }

    private RealmQuery<AttachmentObj> getAllAttachmentsR(Realm realm) {
        return realm.where(AttachmentObj.class);
    }

    /**
     * The account name is read on every call, so a query built after an account switch filters by
     * the new user.
     */
    private RealmQuery<AttachmentObj> getUserAttachmentsR(Realm realm) {
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getAllAttachmentsR(realm).equalTo("uniqueUserName", uniqueUserName);
    }

    /**
     * Trash-erase step used by deleteRemovedAttachmentsInNoteFromEditorI; it needs an open write
     * context on the realm.
     */
    private void delete(Realm realm, String attachGlobalId) {
        AttachmentObj attachment = getR(realm, attachGlobalId);
        if (isValid(attachment)) {
            // The path is read first because after deleteFromRealm the object is invalid and its
            // fields can no longer be read.
            String localPath = attachment.getLocalPath();
            // With neither tempName nor location set, the server has no copy, so the row is
            // dropped outright; otherwise it is kept under the trash marker so that
            // getErasedAttachmentsForUploadOnServer can report the erase.
            if (attachment.realmGet$tempName() == null && attachment.realmGet$location() == null) {
                attachment.deleteFromRealm();
            } else {
                attachment.realmSet$parentId("ERASED_FROM_TRASH");
                update(realm, attachment);
            }
            // The local file is removed in both branches.
            deleteAttachmentFile(localPath);
        }
    }

    @Override
    @NotNull
    public List<AttachmentObj> getNoteAttachments(String parentId) {

        Realm realm = getRealmInstance();
        // Returns detached copies of every attachment of the note owned by the current account,
        // whether in the body, in the list or not yet downloaded.
        RealmResults<AttachmentObj> attachments = getUserAttachmentsR(realm).equalTo("parentId",
                parentId).findAll();
        List<AttachmentObj> list = copyFromDB(realm, attachments);
        closeRealmInstance(realm);
        return list;

    }

    @Override
    public float getNoteAttachmentsForUploadSizeInBytes(String parentId) {
        Realm realm = getRealmInstance();
        // Only attachments with no server tempName and no fileUUID are counted, meaning those
        // still to be uploaded.
        RealmResults<AttachmentObj> attachments = getUserAttachmentsR(realm).equalTo("parentId",
                parentId).isNull("tempName").isNull("fileUUID").findAll();


        // Observable.just with no scheduler runs the map on the calling thread, so blockingLast
        // returns at once; for example sizes 1000 and 2500 give 3500.0, and no matching rows give
        // 0.0.
        float noteSizeInBytes = Observable.just(attachments)
                .map(v -> {
                    float sum = 0;
                    for (AttachmentObj obj : v) {
                        sum += obj.realmGet$size();
                    }
                    return sum;
                })
                .blockingLast();

        // The realm is closed only after the sum has been taken, because the results are live and
        // become unreadable once it closes.
        closeRealmInstance(realm);
        return noteSizeInBytes;
    }

    @Override
    public void eraseAll(Realm realm, String parentId) {
        // Unlike delete, this drops every row of the note, including rows the server knows about;
        // files go first, since their paths cannot be read once the rows are gone.
        RealmResults<AttachmentObj> results = getUserAttachmentsR(realm).equalTo("parentId", parentId).findAll();
        for (int i = 0; i < results.size(); i++)
            deleteAttachmentFile(results.get(i).getLocalPath());
        results.deleteAllFromRealm();
    }

    @Override
    public void eraseAll(Realm realm, String... attachGlobalIds) {
        RealmQuery<AttachmentObj> query = getUserAttachmentsR(realm).in("globalId", attachGlobalIds);
        // count() is checked before findAll, so nothing is loaded or deleted when none of the ids
        // belong to the current account.
        long count = query.count();
        if (count > 0) {
            RealmResults<AttachmentObj> results = query.findAll();
            for (AttachmentObj obj : results)
                deleteAttachmentFile(obj.getLocalPath());
            results.deleteAllFromRealm();
        }
    }

    @Override
    public SyncAttachmentEntity convertToSyncAttachmentEntity(AttachmentObj a) {
        SyncAttachmentEntity convert = new SyncAttachmentEntity();
        convert.global_id = a.realmGet$globalId();
        convert.date_added = a.realmGet$dateAdded();
        convert.display_name = a.realmGet$displayName();
        convert.in_list = a.realmGet$inList();
        convert.type = a.realmGet$type();
        convert.tempname = a.realmGet$tempName();
        convert.is_encrypted = a.realmGet$isEncrypted();

        // MimeTypeMap returns null for an unknown extension, so mime can be null in the entity.
        MimeTypeMap myMime = MimeTypeMap.getSingleton();
        convert.mime = myMime.getMimeTypeFromExtension(a.realmGet$extension());

        return convert;
    }

    @Override
    public SyncAttachmentEntity convertToSyncAttachmentEntityForManualDownload(AttachmentObj a) {
        SyncAttachmentEntity e = new SyncAttachmentEntity();
        // A null attachment yields an entity with every field at its default instead of throwing.
        if (a != null) {
            e.global_id = a.realmGet$globalId();
            e.date_added = a.realmGet$dateAdded();
            e.date_updated = a.realmGet$syncDate();
            e.location = a.realmGet$location();
            e.type = a.realmGet$type();
            // role is always sent empty, and the final is_encrypted value is the one copied from
            // the attachment further down.
            e.role = null;
            e.type_extra = a.realmGet$typeExtra();
            e.size = a.realmGet$size();
            e.in_list = a.realmGet$inList();
            e.is_encrypted = 0;
            e.display_name = a.realmGet$displayName();
            MimeTypeMap myMime = MimeTypeMap.getSingleton();
            e.mime = myMime.getMimeTypeFromExtension(a.realmGet$extension());
            e.tempname = a.realmGet$tempName();
            e.file_uuid = a.realmGet$fileUUID();
            e.is_encrypted = a.realmGet$isEncrypted();
        }
        return e;
    }

    @Override
    @NotNull
    public List<AttachmentObj> getNoteAttachmentsInNote(String parentId) {
        Realm realm = getRealmInstance();
        SortTypeUtil.Item item = SortTypeUtil.getAttachmentSortType();
        // inList 0 selects body attachments, ordered by the field names and directions from
        // SortTypeUtil; this query is not narrowed to the current account.
        RealmResults<AttachmentObj> res = getAllAttachmentsR(realm).equalTo("parentId",
                parentId).equalTo("inList", 0).findAllSorted(item.getFieldNames(), item.getSortOrders());
        List<AttachmentObj> list = copyFromDB(realm, res);
        // The realm is closed directly here rather than through closeRealmInstance.
        if (realm != null && !realm.isClosed())
            realm.close();
        return list;
    }

    @Override
    public List<AttachmentObj> getNoteAttachmentsInEncryptedNote(String parentId) {
        Realm realm = getRealmInstance();
        // The note is looked up through the note DAO, and the attachment query only runs when that
        // note exists.
        NoteObj note = DaoProvider.getNoteObjDao().get(parentId);
        SortTypeUtil.Item item = SortTypeUtil.getAttachmentSortType();

        RealmResults<AttachmentObj> attachmentRealmResults = null;
        if (note != null)
            attachmentRealmResults = getAllAttachmentsR(realm).equalTo("parentId",
                    parentId).equalTo("inList", 0).findAllSorted(item.getFieldNames(), item.getSortOrders());
        List<AttachmentObj> list = copyFromDB(realm, attachmentRealmResults);

        if (realm != null && !realm.isClosed())
            realm.close();

        return list;
    }


    @Override
    public long getNoteAttachmentsInBodyCount(String parentId) {
        Realm realm = getRealmInstance();
        // Counts body attachments (inList 0) of the note for the current account without loading
        // them.
        long res = getUserAttachmentsR(realm).equalTo("parentId",
                parentId).equalTo("inList", 0).count();
        closeRealmInstance(realm);
        return res;
    }

    @Override
    public long getNoteAttachmentsInListCount(String parentId) {
        Realm realm = getRealmInstance();
        // Same count as above, but for list attachments (inList 1).
        long res = getUserAttachmentsR(realm).equalTo("parentId",
                parentId).equalTo("inList", 1).count();
        closeRealmInstance(realm);
        return res;
    }

    @Override
    public List<AttachmentObj> getNoteAttachmentsInList(String parentId) {
        Realm realm = getRealmInstance();
        SortTypeUtil.Item item = SortTypeUtil.getAttachmentSortType();
        // Returns list attachments of the current account in the configured attachment sort order.
        RealmResults<AttachmentObj> res = getUserAttachmentsR(realm).equalTo("parentId",
                parentId).equalTo("inList", 1).findAllSorted(
                item.getFieldNames(), item.getSortOrders());
        List<AttachmentObj> list = copyFromDB(realm, res);
        closeRealmInstance(realm);
        return list;
    }

    @Override
    public void deleteNoteAttachmentsAndAllDataFromDevice(Realm realm, String noteGlobalId) {
        // Each matching attachment is removed through deleteAttachmentAndAllDataFromDevice, which
        // deletes its file and row, so the caller has to supply a realm that is open for writing.
        RealmResults<AttachmentObj> attachments = getUserAttachmentsR(realm).equalTo("parentId",
                noteGlobalId).findAll();

        for (AttachmentObj attachment : attachments) {
            deleteAttachmentAndAllDataFromDevice(realm, attachment.realmGet$globalId());
        }
    }

    @Override
    public void deleteAttachmentsAndAllDataFromDevice(Realm realm, List<String> globalIdsForRemoving) {
        // An empty list does nothing; each id that does not exist for the current account is
        // skipped by the callee.
        if (globalIdsForRemoving.size() > 0) {
            for (String globalId : globalIdsForRemoving) {
                deleteAttachmentAndAllDataFromDevice(realm, globalId);
            }
        }
    }

    @Override
    public boolean checkIfAttachmentExist(String attachGlobalId) {
        // Opens a separate realm of its own, so it can be called from inside another method that
        // already holds one.
        Realm realm = getRealmInstance();
        boolean isExist = getUserAttachmentsR(realm)
                .equalTo("globalId", attachGlobalId).count() > 0;
        closeRealmInstance(realm);
        return isExist;
    }


    @Override
    public void deleteAttachmentAndAllDataFromDevice(Realm realm, String attachGlobalId) {
        // The existence check runs on its own realm, while the file lookup and the row deletion
        // use the realm passed in, which has to be inside a write transaction for deleteFromRealm.
        if (checkIfAttachmentExist(attachGlobalId)) {
            AttachmentObj attMem = getR(realm, attachGlobalId);
            if (isValid(attMem)) {
                // The file is removed before the row, because the path comes from the row.
                deleteAttachmentFile(attMem.getLocalPath());
            }
            getUserAttachmentsR(realm)
                    .equalTo("globalId", attachGlobalId).findFirst().deleteFromRealm();
        }
    }

    /**
     * Tries up to three ways to remove the file and only logs the outcome, so a file that cannot
     * be deleted never stops the database change that called this.
     */
    private void deleteAttachmentFile(String localPath) {
        String tag = "Attachment";
        // A null or empty path means there is no local copy and nothing to do.
        if (StringUtils.isNotEmpty(localPath)) {
            File localFile = new File(localPath);
            String fileName = localFile.getName();
            localFile.delete();

            // The first plain delete failed, so the canonical path is tried next, which resolves
            // symbolic links and relative parts of the path.
            if (localFile.exists()) {
                try {
                    localFile.getCanonicalFile().delete();
                    if (!localFile.exists()) {
                        Log.d(tag, "REMOVE - " + fileName);
                    } else {
                        Log.d(tag, "NOT REMOVED - " + fileName);
                    }
                } catch (IOException e) {
                    Log.d(tag, "ERROR IN REMOVE - " + fileName);
                    Log.d(tag, "PREPARE FOR SECOND METHOD - " + fileName);
                    e.printStackTrace();
                }

                // As a last attempt, Context.deleteFile removes a file with that bare name from
                // the app's private files directory; this only affects files stored there.
                try {
                    if (localFile.exists()) {
                        App.getGlobalAppContext().deleteFile(localFile.getName());

                        if (!localFile.exists()) {
                            Log.d(tag, "REMOVED IN SECOND METHOD- " + fileName);
                        } else {
                            Log.d(tag, "NOT REMOVED IN SECOND METHOD - " + fileName);
                        }
                    }
                } catch (Exception e) {
                    Log.d(tag, "ERROR IN SECOND METHOD - " + fileName);
                    e.printStackTrace();
                }

            } else {
                Log.d(tag, "REMOVE SUCCESS - " + fileName);
            }
        }
    }

    @Override
    public List<String> getErasedAttachmentsForUploadOnServer() {
        Realm realm = getRealmInstance();
        // Returns the ids of trashed attachments that the server knows about, because they have a
        // tempName or a location; rows trashed without either are left out.
        List<String> list = Observable.fromIterable(getUserAttachmentsR(realm)
                .equalTo("parentId", "ERASED_FROM_TRASH")
                .beginGroup().isNotNull("tempName").or().isNotNull("location")
                .endGroup()
                .findAll())
                .map(aObj -> aObj.realmGet$globalId())
                .toList()
                .blockingGet();

        closeRealmInstance(realm);
        return list;
    }

    @Override
    public void callAfterUploadErasedAttachmentsOnServerI() {
        Realm realm = getRealmInstance();
        // Loads every trashed row of the current account, not only those returned by
        // getErasedAttachmentsForUploadOnServer, so rows the server never knew about are removed
        // here as well.
        RealmResults<AttachmentObj> attachmentsToDeleteFromDevice = getUserAttachmentsR(realm)
                .equalTo("parentId", "ERASED_FROM_TRASH").findAll();

        // The lambda calls methods through this captured reference.
        final AttachmentObjDaoImpl _this = this;

        if (attachmentsToDeleteFromDevice.size() > 0) {
            // Each row is deleted through deleteAttachmentAndAllDataFromDevice, so its local file
            // goes along with it.
            DBInjector.exec(realm, () -> {
                for (AttachmentObj attachment : attachmentsToDeleteFromDevice) {
                    _this.deleteAttachmentAndAllDataFromDevice(realm, attachment.realmGet$globalId());
                }
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public List<AttachmentObj> getNoteAttachmentForUploadOnServer(String noteGlobalId) {
        Realm realm = getRealmInstance();
        // Picks attachments that have a local copy, have no server tempName yet and are not yet
        // attached to the note, across all accounts.
        RealmResults<AttachmentObj> attachments = getAllAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .equalTo("isDownloaded", true)
                .isNull("tempName")
                .equalTo("isAttachedToNote", false)
                .findAll();
        List<AttachmentObj> list = copyFromDB(realm, attachments);
        closeRealmInstance(realm);
        return list;
    }

    @Override
    public boolean isUploadedAttachmentsMoreTrafficLimit(String noteId, String workSpaceId) {
        Realm realm = getRealmInstance();
        List<AttachmentObj> attachmentObjs = getNoteAttachmentForUploadOnServer(noteId);
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().get(workSpaceId);
        if (workSpace != null) {
            // The per-attachment limit comes from the workspace; with no workspace found the
            // method returns false.
            long maxAttachmentSize = workSpace.getLimitAttachmentSize();
            for (AttachmentObj a : attachmentObjs) {
                // True when this one attachment is larger than the limit; for example, a limit of
                // 10,000,000 and a size of 12,000,000 returns true, while equal sizes do not, and
                // a null entry counts as size 0.
                boolean isAttachmentNotMoreThanLimit = (a != null ? a.realmGet$size() : 0) > maxAttachmentSize;
                if (isAttachmentNotMoreThanLimit) {
                    closeRealmInstance(realm);
                    return true;
                }
            }
        }
        closeRealmInstance(realm);
        return false;
    }

    @Override
    public void callAfterUploadFullSyncI(String parentId, Map<String, NotesUpdateResponse.Body.SavedAttachment> result) {
        Realm realm = getRealmInstance();
        // Each key of the result map is an attachment global id; ids with no row for the current
        // account are skipped.
        for (String attachID : result.keySet()) {
            NotesUpdateResponse.Body.SavedAttachment savedAttachment = result.get(attachID);
            final AttachmentObj objToUpdate = getUserAttachmentsR(realm).equalTo("globalId", attachID).findFirst();
            if (objToUpdate != null) {
                final AttachmentObjDaoImpl _this = this;
                DBInjector.exec(realm, () -> {
                    // After a full sync the server's dateUpdated becomes both syncDate and
                    // dateAdded, and its file UUID is stored, which takes the row out of the
                    // upload-size sum above.
                    objToUpdate.realmSet$isAttachedToNote(true);
                    objToUpdate.realmSet$syncDate(savedAttachment.getDateUpdated());
                    objToUpdate.realmSet$dateAdded(savedAttachment.getDateUpdated());
                    objToUpdate.realmSet$fileUUID(savedAttachment.getFileUuid());

                    _this.update(realm, objToUpdate);
                });
            }
        }
        closeRealmInstance(realm);
    }

    @Override
    public void callAfterUploadRenamedAttachmentsI(String parentId) {
        Realm realm = getRealmInstance();
        // Finds attachments of the note whose rename has been sent, so that their pending marker
        // can be cleared.
        RealmResults<AttachmentObj> renamedAttachments = getAllAttachmentsR(realm)
                .equalTo("parentId", parentId)
                .isNotNull("oldDisplayName")
                .findAll();

        final AttachmentObjDaoImpl _this = this;
        if (renamedAttachments.size() > 0) {
            DBInjector.exec(realm, () -> {
                for (AttachmentObj objToUpdate : renamedAttachments) {
                    // Once oldDisplayName is null, getRenamedAttachmentsForUploadOnServer no
                    // longer reports the attachment.
                    objToUpdate.realmSet$oldDisplayName(null);
                }
                _this.update(realm, renamedAttachments);
            });

        }
        closeRealmInstance(realm);
    }

    @Override
    public void deleteRemovedItemsDownloadedFromServerI(List<String> globalIdsForRemoving) {
        Realm realm = getRealmInstance();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        final AttachmentObjDaoImpl _this = this;
        DBInjector.exec(realm, () -> {
            // Builds an OR of equalTo conditions on globalId, one per id; with an empty list no id
            // condition is added, but the size check below then keeps any note from being updated.
            RealmQuery<AttachmentObj> query = _this.getUserAttachmentsR(realm);
            for (int i = 0; i < globalIdsForRemoving.size(); i++) {
                query.equalTo("globalId", globalIdsForRemoving.get(i));
                if (i != globalIdsForRemoving.size() - 1) {
                    query.or();
                }
            }
            // The rows are copied before deletion, because their parentIds are needed afterwards
            // to update the notes they belonged to.
            List<AttachmentObj> itemsForRemoving = _this.copyFromDB(realm, query.findAll());
            _this.deleteAttachmentsAndAllDataFromDevice(realm, globalIdsForRemoving);
            if (itemsForRemoving != null && globalIdsForRemoving.size() > 0) {
                for (AttachmentObj itemForRemoveItself : itemsForRemoving) {
                    // Each removed attachment triggers one update of its parent note, so a note
                    // that loses several attachments is updated once for each of them.
                    noteObjDao.updateNoteFromRemovedAttachmentItems(realm, itemForRemoveItself.realmGet$parentId());
                }
            }
        });
        closeRealmInstance(realm);

    }

    @Override
    public void updateTempNameAfterUploadOnServerI(String attachmentGlobalId, String uploadedAttachmentServerTempname) {
        Realm realm = getRealmInstance();
        final AttachmentObjDaoImpl _this = this;
        // Stores the tempName the server returned after upload; from then on the attachment counts
        // as known to the server in the trash and rename logic.
        DBInjector.exec(realm, () -> {
            final AttachmentObj attach = _this.getR(realm, attachmentGlobalId);
            if (_this.isValid(attach)) {
                attach.realmSet$tempName(uploadedAttachmentServerTempname);
                _this.update(realm, attach);
            }
        });
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachmentsDownloadedFromServerI(List<AttachmentObj> attachmentsForWriteInBase) {
        Realm realm = getRealmInstance();
        // A null or empty list skips the write entirely; the realm is still opened and closed.
        if (attachmentsForWriteInBase != null && attachmentsForWriteInBase.size() > 0) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> _this.update(realm, attachmentsForWriteInBase));
        }
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachementsFromMigrationI(List<AttachmentObj> listMigrtionSortedAttachemntsItem) {
        Realm realm = getRealmInstance();
        // Unlike the method above, a null list here throws at size().
        if (listMigrtionSortedAttachemntsItem.size() > 0) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> _this.update(realm, listMigrtionSortedAttachemntsItem));
        }
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachmentFromMigrationSyncLogI(AttachmentObj attachmentForUpdateItself) {
        Realm realm = getRealmInstance();
        if (attachmentForUpdateItself != null) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> _this.update(realm, attachmentForUpdateItself));
        }
        closeRealmInstance(realm);
    }

    @Override
    public void transitOfflineAccountDataToAuthAccountI() {
        Realm realm = getRealmInstance();
        // Moves rows created while offline to the signed-in account; when both names are equal
        // there is nothing to move.
        String offlineUniqueUserName = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String currentUniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        if (!offlineUniqueUserName.equals(currentUniqueUserName)) {
            RealmResults<AttachmentObj> offlineAttachments = getAllAttachmentsR(realm)
                    .equalTo("uniqueUserName", offlineUniqueUserName)
                    .findAll();
            if (offlineAttachments.size() > 0) {
                final AttachmentObjDaoImpl _this = this;
                DBInjector.exec(realm, () -> {
                    for (AttachmentObj a : offlineAttachments) {
                        // Changing uniqueUserName makes these rows visible to getUserAttachmentsR
                        // for the current account.
                        a.realmSet$uniqueUserName(currentUniqueUserName);
                    }
                    _this.update(realm, offlineAttachments);
                });
            }
        }
        closeRealmInstance(realm);
    }


    @Override
    public void renameAttachmentI(String attachGlobalId, String formattedNoteAttachmentName) {

        Realm realm = getRealmInstance();
        final AttachmentObj attachment = getR(realm, attachGlobalId);
        if (isValid(attachment)) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> {
                // An attachment with no location and no tempName has never reached the server, so
                // the new name simply replaces the old one without being marked for sync.
                boolean isAttachmentNotDownloadedAndNotUploadedToServer = StringUtils.isEmptyWithTrim(attachment.realmGet$location())
                        && StringUtils.isEmptyWithTrim(attachment.realmGet$tempName());
                if (isAttachmentNotDownloadedAndNotUploadedToServer) {
                    attachment.realmSet$displayName(formattedNoteAttachmentName);
                } else {
                    // Otherwise the current name is kept in oldDisplayName so the rename gets
                    // uploaded; renaming again before upload overwrites it with the name in
                    // between, and getRenamedAttachmentsForUploadOnServer only checks that it is
                    // non-null.
                    String oldDisplayName = attachment.realmGet$displayName();
                    attachment.realmSet$oldDisplayName(oldDisplayName);
                    attachment.realmSet$displayName(formattedNoteAttachmentName);
                }
                // syncDate is moved to now in both cases.
                attachment.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
                _this.update(realm, attachment);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void moveAttachmentToTrashI(String attachGlobalId) {
        Realm realm = getRealmInstance();
        final AttachmentObj attach = getR(realm, attachGlobalId);
        if (isValid(attach)) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> {
                // The real parent is replaced with the trash marker, so the note's own queries
                // stop finding this attachment until restoreAttachmentFromTrashI puts a note id
                // back.
                attach.realmSet$parentId("ERASED_FROM_TRASH");
                _this.update(realm, attach);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void restoreAttachmentFromTrashI(String attachGlobalId, String noteGlobalId) {
        Realm realm = getRealmInstance();
        final AttachmentObj attach = getR(realm, attachGlobalId);
        if (isValid(attach)) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> {
                attach.realmSet$parentId(noteGlobalId);
                _this.update(realm, attach);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void eraseAttachFromTrashI(String attachGlobalId) {
        Realm realm = getRealmInstance();
        final AttachmentObj attachmentObjForErase = getR(realm, attachGlobalId);
        if (isValid(attachmentObjForErase)) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> {
                // Only syncDate changes here; the row stays under the trash marker until the
                // erased-attachment upload and cleanup run.
                attachmentObjForErase.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
                _this.update(realm, attachmentObjForErase);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public boolean checkIfAttachIsDownloaded(String globalId) {
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getR(realm, globalId);
        // A missing or invalid row counts as not downloaded.
        boolean result = isValid(attachmentObj) && attachmentObj.isDownloaded();
        closeRealmInstance(realm);
        return result;
    }

    @Override
    public boolean checkIfAllInNoteAttachmentsAreDownloaded(String parentId) {
        Realm realm = getRealmInstance();
        // Counts body attachments (inList 0) still without a local copy; zero, which includes a
        // note with no attachments, gives true.
        long orphanCount = getUserAttachmentsR(realm)
                .equalTo("parentId", parentId)
                .equalTo("inList", 0)
                .equalTo("isDownloaded", false)
                .count();
        closeRealmInstance(realm);
        return orphanCount == 0;
    }

    @Override
    public boolean checkIfAllNoteAttachmentsAreDownloaded(String parentId) {
        Realm realm = getRealmInstance();
        // Same check across all attachments of the note, whether in the body or in the list.
        long orphanCount = getUserAttachmentsR(realm)
                .equalTo("parentId", parentId)
                .equalTo("isDownloaded", false)
                .count();
        closeRealmInstance(realm);
        return orphanCount == 0;
    }

    @Override
    public void updateAttachmentFromManualDownloadI(AttachmentObj attachmentObjFromServer) {
        Realm realm = getRealmInstance();
        // An object without a globalId is skipped.
        if (attachmentObjFromServer != null && attachmentObjFromServer.realmGet$globalId() != null) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> {
                _this.update(realm, attachmentObjFromServer);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public List<AbstractAttachment> getRenamedAttachmentsForUploadOnServer(String parentId) {
        Realm realm = getRealmInstance();
        // Only renamed attachments that the server already has, through a tempName or a location,
        // are reported, each sent as just its id and new display name.
        RealmResults<AttachmentObj> items = getAllAttachmentsR(realm)
                .equalTo("parentId", parentId)
                .isNotNull("oldDisplayName")
                .beginGroup().isNotNull("tempName").or().isNotNull("location")
                .endGroup()
                .findAll();

        List<AbstractAttachment> attachmentsList = new ArrayList<AbstractAttachment>();
        for (AttachmentObj attachmentObj : items) {
            SyncAttachmentRenamedEntity a = new SyncAttachmentRenamedEntity();
            a.global_id = attachmentObj.realmGet$globalId();
            a.display_name = attachmentObj.realmGet$displayName();
            attachmentsList.add(a);
        }
        closeRealmInstance(realm);
        return attachmentsList;
    }

    @Override
    public long getAttachmentSize(String attachGlobalId) {
        // Returns 0 when the attachment is missing for the current account.
        long res = 0;
        Realm realm = getRealmInstance();
        AttachmentObj attach = getR(realm, attachGlobalId);
        if (isValid(attach)) {
            res = attach.realmGet$size();
        }
        closeRealmInstance(realm);
        return res;
    }


    @Override
    public String getDisplayNameWithoutExtension(String displayName) {
        // Cuts at the last dot: "photo.jpg" gives "photo", "archive.tar.gz" gives "archive.tar",
        // "README" stays whole, and ".hidden" gives an empty string.
        int end = displayName.lastIndexOf('.');
        if (end == -1)
            end = displayName.length();
        return displayName.substring(0, end);
    }

    @Override
    public String[] getDisplayNameWithExtensionAsArray(String displayName) {
        // The second slot keeps its dot: "photo.jpg" gives ["photo", ".jpg"], while a name without
        // a dot gives [name, null].
        String[] arr = new String[2];

        int end = displayName.lastIndexOf('.');
        if (end == -1) {
            arr[0] = displayName;
        } else {
            arr[0] = displayName.substring(0, end);
            arr[1] = displayName.substring(end, displayName.length());
        }

        return arr;
    }

    @Override
    public List<AttachmentObj> getNotDownloadedAttachmentFromDownloadedNotesForDownloadFromServer() {
        Realm realm = getRealmInstance();
        // A non-null location marks attachments that exist on the server but have no local copy
        // yet; the newest by syncDate come first.
        RealmResults<AttachmentObj> res = getUserAttachmentsR(realm).isNotNull("location")
                .equalTo("isDownloaded", false)
                .findAllSorted("syncDate", Sort.DESCENDING);

        List<AttachmentObj> list = copyFromDB(realm, res);
        closeRealmInstance(realm);
        return list;
    }


    @Override
    public void deleteRemovedAttachmentsInNoteFromEditorI(String noteGlobalId, String[] imagesFromEditor,
                                                          String excludeTextAttachmentGlobalId) {
        Realm realm = getRealmInstance();
        // Starts from the note's body attachments (inList 0); each notEqualTo below is combined
        // with AND, so only attachments whose localPath matches none of the editor images remain.
        RealmQuery<AttachmentObj> query = getUserAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .equalTo("inList", 0);

        for (String imgSrc : imagesFromEditor) {
            query.notEqualTo("localPath", imgSrc.replace("file://", ""));
        }
        RealmResults<AttachmentObj> attachmentsForForRemove = query.findAll();
        if (!attachmentsForForRemove.isEmpty()) {
            final AttachmentObjDaoImpl _this = this;
            DBInjector.exec(realm, () -> {
                for (AttachmentObj attachmentObj : attachmentsForForRemove) {
                    // The note's text attachment is never removed here, even though it is not an
                    // image in the editor.
                    if (!attachmentObj.realmGet$globalId().equals(excludeTextAttachmentGlobalId)) {
                        // delete keeps server-known rows under the trash marker and drops the
                        // others, removing the file in both cases.
                        _this.delete(realm, attachmentObj.realmGet$globalId());
                    }
                }
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public String getAttachmentGlobalIdByLocalPath(String localPath) {
        // A null path returns null without opening a realm.
        if (localPath == null) {
            return null;
        }

        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getUserAttachmentsR(realm)
                .equalTo("localPath", localPath)
                .findFirst();

        if (attachmentObj != null) {
            attachmentObj = copyFromDB(realm, attachmentObj);
        }

        // The id is read from the detached copy, so it is taken before the realm closes.
        String globalId = attachmentObj != null ? attachmentObj.realmGet$globalId() : null;

        closeRealmInstance(realm);
        return globalId;
    }

    @Override
    @Nullable
    public AttachmentObj getAttachmentByLocalPath(String localPath) {
        // Unlike the method above, a null path is passed on to the query.
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getUserAttachmentsR(realm)
                .equalTo("localPath", localPath)
                .findFirst();

        if (attachmentObj != null) {
            attachmentObj = copyFromDB(realm, attachmentObj);
        }

        closeRealmInstance(realm);
        return attachmentObj;
    }

    @Override
    public void updateAttachmentsFromEncryptNoteFromCryptManagerI(List<AttachmentObj> attachments) {
        Realm realm = getRealmInstance();
        final AttachmentObjDaoImpl _this = this;
        // Runs through execWBT with the AttachmentObj class, unlike the other writes here, which
        // use exec.
        DBInjector.execWBT(realm, AttachmentObj.class, () -> _this.update(realm, attachments));
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachmentFromEncryptAttachmentFromCryptManagerI(AttachmentObj attachment) {
        Realm realm = getRealmInstance();
        final AttachmentObjDaoImpl _this = this;
        DBInjector.exec(realm, () -> {
            _this.update(realm, attachment);
        });
        closeRealmInstance(realm);
        // The widgets are refreshed only after the write has run and the realm has been closed.
        WidgetUpdater.updateAllWidgets();
    }

    @Override
    public void updateAttachmentFromDecryptAttachmentForOpenFromCryptManagerI(AttachmentObj attachmentEncrypted) {
        Realm realm = getRealmInstance();
        final AttachmentObjDaoImpl _this = this;
        DBInjector.exec(realm, () -> {
            _this.update(realm, attachmentEncrypted);
        });
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachmentsFromDecryptImagesI(List<AttachmentObj> encryptedAttachments) {
        Realm realm = getRealmInstance();
        final AttachmentObjDaoImpl _this = this;
        DBInjector.exec(realm, () -> _this.update(realm, encryptedAttachments));
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachmentFromSaveAttachPlugin(@NotNull AttachmentObj attachment) {
        Realm realm = getRealmInstance();
        final AttachmentObjDaoImpl _this = this;
        DBInjector.exec(realm, () -> _this.update(realm, attachment));
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachmentFromOneUtils(@NotNull AttachmentObj attachObj) {
        Realm realm = getRealmInstance();
        final AttachmentObjDaoImpl _this = this;
        DBInjector.exec(realm, () -> _this.update(realm, attachObj));
        closeRealmInstance(realm);
    }


    @Override
    public boolean checkIfEncryptedNoteHasNotEncryptedAttachments(String noteIdEncrypted) {
        long count = 0;
        Realm realm = getRealmInstance();
        // The note is read through the note DAO with this same realm, and the count only runs for
        // a note that exists and reports isInEncrypt.
        NoteObj noteObj = DaoProvider.getNoteObjDao().getNoteR(realm, noteIdEncrypted);
        if (noteObj != null && noteObj.isInEncrypt()) {
            // Counts downloaded, unencrypted attachments of the note, leaving out its text
            // attachment.
            count = getUserAttachmentsR(realm)
                    .equalTo("parentId", noteIdEncrypted)
                    .equalTo("isDownloaded", true)
                    .equalTo("isEncrypted", 0)
                    .notEqualTo("globalId", noteObj.realmGet$textAttachmentGlobalId())
                    .count();
        }
        closeRealmInstance(realm);
        return count > 0;
    }

    @Override
    public List<AttachmentObj> getNoteNotEncryptedAttachments(String noteIdEncrypted) {
        Realm realm = getRealmInstance();
        // Unlike the check above, this list keeps the note's text attachment when it is downloaded
        // and unencrypted.
        RealmResults<AttachmentObj> attachmentObjRealmResults = getUserAttachmentsR(realm)
                .equalTo("parentId", noteIdEncrypted)
                .equalTo("isDownloaded", true)
                .equalTo("isEncrypted", 0)
                .findAll();

        List<AttachmentObj> list = copyFromDB(realm, attachmentObjRealmResults);
        closeRealmInstance(realm);
        return list;
    }

    @Override
    public boolean isNoteAttachmentsAreNotMoreThanCryptSizeLimit(String noteIdEncrypted) {
        Realm realm = getRealmInstance();
        // getNoteAttachments opens and closes its own realm, so the list is already detached here.
        List<AttachmentObj> attachmentObjList = getNoteAttachments(noteIdEncrypted);
        // 100 * 1000 * 1000 is 100,000,000 and fits in an int before widening to long.
        long oneHundredMb = 100 * 1000 * 1000;
        boolean isNoteAttachmentsAreNotThanCryptSizeLimit = true;
        for (AttachmentObj o : attachmentObjList) {
            // A size over the limit fails the check, so exactly 100,000,000 bytes still passes.
            if (o.realmGet$size() > oneHundredMb) {
                isNoteAttachmentsAreNotThanCryptSizeLimit = false;
                break;
            }
        }
        closeRealmInstance(realm);
        return isNoteAttachmentsAreNotThanCryptSizeLimit;
    }

    @Override
    public boolean isCanDownloadAttach(String attachmentGlobalId) {
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getR(realm, attachmentGlobalId);
        boolean isDownloadable = false;
        if (isValid(attachmentObj)) {
            // The limit matches the one above, but here a size equal to it already counts as too
            // large.
            final long oneHundredMb = 100 * 1000 * 1000;
            // An attachment that is already downloaded, or missing, returns false.
            if (!attachmentObj.isDownloaded()) {
                if (attachmentObj.isInEncryption()) {
                    if (attachmentObj.realmGet$size() >= oneHundredMb) {
                        // An attachment that is being encrypted and is at least 100,000,000 bytes
                        // throws instead of returning false, so callers must handle
                        // TooMuchAttachmentSizeException.
                        throw new TooMuchAttachmentSizeException(attachmentGlobalId);
                    } else {
                        isDownloadable = true;
                    }
                } else {
                    isDownloadable = true;
                }
            }
        }
        closeRealmInstance(realm);
        return isDownloadable;
    }

    @Override
    public List<AttachmentObj> getUploadedAttachmentButNoteAttachedToNoteForUploadOnServer(String parentId) {
        Realm realm = getRealmInstance();
        // Finds attachments that were uploaded and given a tempName but are not yet attached to
        // the note, across all accounts.
        RealmResults<AttachmentObj> attachments = getAllAttachmentsR(realm)
                .equalTo("parentId", parentId)
                .equalTo("isDownloaded", true)
                .isNotNull("tempName")
                .equalTo("isAttachedToNote", false)
                .findAll();
        List<AttachmentObj> list = copyFromDB(realm, attachments);
        closeRealmInstance(realm);
        return list;
    }

}
