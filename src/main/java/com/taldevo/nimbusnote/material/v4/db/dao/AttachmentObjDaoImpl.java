package com.taldevo.nimbusnote.material.v4.db.dao;

import android.webkit.MimeTypeMap;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.DBInjector;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.SortTypeUtil;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.entities.AbstractAttachment;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentRenamedEntity;

import io.reactivex.Observable;
import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class AttachmentObjDaoImpl implements AttachmentObjDao {

    /**
     * Every public method that needs a database gets it here and passes it on to the private
     * helpers, so a method's queries and writes all act on the same instance.
     */
    private Realm getRealmInstance() {
        return App.realm();
    }

    /**
     * The body is empty, so calls to it leave the Realm from App.realm() open;
     * getNoteAttachmentsInNote is the only method that closes its Realm itself.
     */
    private void closeRealmInstance(Realm realm) {
    }

    /**
     * Builds an unmanaged object that is not yet saved; updateAttachmentI calls it when no row
     * exists. syncDate starts equal to dateAdded, size at 0 and inList at 0, and the owner is the
     * current unique user name, so the user-scoped queries find it once it is stored.
     */
    @Override
    public AttachmentObj create(String globalId, String parentGlobalId) {
        AttachmentObj attachment = new AttachmentObj();
        attachment.realmSet$globalId(globalId);
        attachment.realmSet$parentId(parentGlobalId);
        attachment.realmSet$dateAdded(DateTime.getCurrentTimeInSeconds());
        attachment.realmSet$syncDate(attachment.realmGet$dateAdded());
        attachment.realmSet$location(null);
        attachment.setLocalPath(null);
        attachment.realmSet$tempName(null);
        attachment.realmSet$type(null);
        attachment.realmSet$typeExtra(null);
        attachment.realmSet$size(0L);
        attachment.realmSet$extension(null);
        attachment.realmSet$displayName(null);
        attachment.realmSet$oldDisplayName(null);
        attachment.realmSet$inList(0);
        attachment.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        attachment.realmSet$fileUUID(null);
        return attachment;
    }

    /**
     * Unlike getR this lookup is not limited to the current user. A match is returned as a
     * detached copy that stays readable after the Realm changes; with no match the result is null.
     */
    @Override
    public AttachmentObj get(String globalId) {
        globalId = globalId != null ? globalId : "";
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getAllAttachmentsR(realm).equalTo("globalId", globalId).findFirst();
        if (isValid(attachmentObj)) {
            attachmentObj = copyFromDB(realm, attachmentObj);
        }
        closeRealmInstance(realm);
        return attachmentObj;
    }

    /**
     * Returns the managed object, not a copy, so callers may change it inside a transaction but
     * must not use it after it is deleted.
     */
    private AttachmentObj getR(Realm realm, String globalId) {
        globalId = globalId != null ? globalId : "";
        return getUserAttachmentsR(realm).equalTo("globalId", globalId).findFirst();
    }

    private void update(Realm realm, AttachmentObj attachmentObj) {
        realm.copyToRealmOrUpdate(attachmentObj);
    }

    private void update(Realm realm, List<AttachmentObj> attachmentObjs) {
        realm.copyToRealmOrUpdate(attachmentObjs);
    }

    /**
     * Managed objects turn invalid once deleted, so null alone is not enough to show that the row
     * can still be read.
     */
    private boolean isValid(AttachmentObj attachmentObj) {
        return attachmentObj != null && attachmentObj.isValid();
    }

    private AttachmentObj copyFromDB(Realm realm, AttachmentObj attachmentObj) {
        return realm.copyFromRealm(attachmentObj);
    }

    private List<AttachmentObj> copyFromDB(Realm realm, RealmResults<AttachmentObj> attachmentObjs) {
        return realm.copyFromRealm(attachmentObjs);
    }

    private RealmQuery<AttachmentObj> getAllAttachmentsR(Realm realm) {
        return realm.where(AttachmentObj.class);
    }

    /**
     * The user name is read again on every call, so the scope follows the account that is signed
     * in at that moment.
     */
    private RealmQuery<AttachmentObj> getUserAttachmentsR(Realm realm) {
        String uniqueUserName = NimbusSDK.getAccountManager().getUniqueUserName();
        return getAllAttachmentsR(realm).equalTo("uniqueUserName", uniqueUserName);
    }

    /**
     * Works in the caller's Realm, which must be in a write transaction for deleteFromRealm. The
     * path is read first because a deleted Realm object can no longer be read; the local file is
     * removed in both branches.
     */
    private void delete(Realm realm, String globalId) {
        AttachmentObj attachmentObj = getR(realm, globalId);
        if (isValid(attachmentObj)) {
            String filePath = attachmentObj.getLocalPath();
            // Attachments never synced are dropped; synced ones are kept as erased so the server learns of it
            if(attachmentObj.realmGet$tempName() == null && attachmentObj.realmGet$location() == null)
                attachmentObj.deleteFromRealm();
            else {
                attachmentObj.realmSet$parentId("ERASED_FROM_TRASH");
                update(realm, attachmentObj);
            }
            deleteAttachmentFile(filePath);
        }
    }

    @Override
    public List<AttachmentObj> getNoteAttachments(String noteGlobalId) {
        Realm realm = getRealmInstance();
        RealmResults<AttachmentObj> attachmentObjs = getUserAttachmentsR(realm).equalTo("parentId", noteGlobalId).findAll();
        List<AttachmentObj> attachmentObjList = copyFromDB(realm, attachmentObjs);
        closeRealmInstance(realm);
        return attachmentObjList;
    }

    /**
     * Sums the sizes of the note's rows that have no tempName yet, which are the ones not
     * uploaded. Observable.just with map and blockingLast only runs the loop on the calling
     * thread; sizes 1500 and 2500 give 4000.0.
     */
    @Override
    public float getNoteAttachmentsForUploadSizeInBytes(String noteGlobalId) {
        Realm realm = getRealmInstance();
        Float totalSize = (Float) Observable.just(getUserAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId).isNull("tempName").findAll())
                .map(attachmentObjs -> {
                    float totalSize1 = 0;
                    for(AttachmentObj attachmentObj : attachmentObjs) {
                        totalSize1 += attachmentObj.realmGet$size();
                    }
                    return totalSize1;
                }).blockingLast();
        closeRealmInstance(realm);
        return totalSize;
    }

    /**
     * Removes the note's rows outright, without the trash marker. File paths are read before
     * deleteAllFromRealm because deleted objects can no longer be read; the caller's Realm must be
     * in a write transaction.
     */
    @Override
    public void eraseAll(Realm realm, String noteGlobalId) {
        RealmResults<AttachmentObj> attachmentObjs = getUserAttachmentsR(realm).equalTo("parentId", noteGlobalId).findAll();
        for (int i = 0; i < attachmentObjs.size(); i++) {
            deleteAttachmentFile(attachmentObjs.get(i).getLocalPath());
        }
        attachmentObjs.deleteAllFromRealm();
    }

    /**
     * Matches rows whose parentId is any of the given note ids. The count check skips the loop and
     * the delete when nothing matches.
     */
    @Override
    public void eraseAll(Realm realm, String... noteGlobalId) {
        RealmQuery<AttachmentObj> query = getUserAttachmentsR(realm).in("parentId", noteGlobalId);
        if (query.count() > 0) {
            RealmResults<AttachmentObj> attachmentObjs = query.findAll();
            for (AttachmentObj attachmentObj : attachmentObjs) {
                deleteAttachmentFile(attachmentObj.getLocalPath());
            }
            attachmentObjs.deleteAllFromRealm();
        }
    }


    /**
     * Fills only the fields used for upload. The MIME type is looked up from the stored extension
     * through Android's MimeTypeMap, and stays null when the map has no entry for it.
     */
    @Override
    public SyncAttachmentEntity convertToSyncAttachmentEntity(AttachmentObj attachmentObj) {
        SyncAttachmentEntity entity = new SyncAttachmentEntity();
        entity.global_id = attachmentObj.realmGet$globalId();
        entity.date_added = attachmentObj.realmGet$dateAdded();
        entity.display_name = attachmentObj.realmGet$displayName();
        entity.in_list = attachmentObj.realmGet$inList();
        entity.type = attachmentObj.realmGet$type();
        entity.tempname = attachmentObj.realmGet$tempName();

        MimeTypeMap mime = MimeTypeMap.getSingleton();
        entity.mime = mime.getMimeTypeFromExtension(attachmentObj.realmGet$extension());

        return entity;
    }

    /**
     * A null argument gives an entity with every field at its default. date_updated comes from
     * syncDate, role is always null and is_encrypted is always 0.
     */
    @Override
    public SyncAttachmentEntity convertToSyncAttachmentEntityForManualDownload(AttachmentObj downloadedObj) {
        SyncAttachmentEntity entity = new SyncAttachmentEntity();
        if(downloadedObj != null) {
            entity.global_id = downloadedObj.realmGet$globalId();
            entity.date_added = downloadedObj.realmGet$dateAdded();
            entity.date_updated = downloadedObj.realmGet$syncDate();
            entity.location = downloadedObj.realmGet$location();
            entity.type = downloadedObj.realmGet$type();
            entity.role = null;
            entity.type_extra = downloadedObj.realmGet$typeExtra();
            entity.size = downloadedObj.realmGet$size();
            entity.in_list = downloadedObj.realmGet$inList();
            entity.is_encrypted = 0;
            entity.display_name = downloadedObj.realmGet$displayName();

            MimeTypeMap mime = MimeTypeMap.getSingleton();
            entity.mime = mime.getMimeTypeFromExtension(downloadedObj.realmGet$extension());

            entity.tempname = downloadedObj.realmGet$tempName();
            entity.file_uuid = downloadedObj.realmGet$fileUUID();
        }
        return entity;
    }

    /**
     * inList 0 selects attachments shown in the note body. Order comes from the user's attachment
     * sort setting. This query does not filter by user name, and it closes the Realm directly
     * before returning the copies.
     */
    @Override
    public List<AttachmentObj> getNoteAttachmentsInNote(String noteGlobalId) {
        Realm realm = getRealmInstance();
        SortTypeUtil.Item sortItem = SortTypeUtil.getAttachmentSortType();
        RealmResults<AttachmentObj> attachmentObjs = getAllAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .equalTo("inList", 0)
                .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());
        List<AttachmentObj> attachmentObjList = copyFromDB(realm, attachmentObjs);
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
        return attachmentObjList;
    }

    /**
     * Counts body attachments (inList 0); getNoteAttachmentsInListCount below counts inList 1 the
     * same way.
     */
    @Override
    public long getNoteAttachmentsInBodyCount(String noteGlobalId) {
        Realm realm = getRealmInstance();
        long count = getUserAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .equalTo("inList", 0)
                .count();
        closeRealmInstance(realm);
        return count;
    }

    @Override
    public long getNoteAttachmentsInListCount(String noteGlobalId) {
        Realm realm = getRealmInstance();
        long count = getUserAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .equalTo("inList", 1)
                .count();
        closeRealmInstance(realm);
        return count;
    }

    /**
     * Same sort setting as getNoteAttachmentsInNote, but only for list attachments (inList 1) of
     * the current user.
     */
    @Override
    public List<AttachmentObj> getNoteAttachmentsInList(String noteGlobalId) {
        Realm realm = getRealmInstance();
        SortTypeUtil.Item sortItem = SortTypeUtil.getAttachmentSortType();
        RealmResults<AttachmentObj> attachmentObjs = getUserAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .equalTo("inList", 1)
                .findAllSorted(sortItem.getFieldNames(), sortItem.getSortOrders());
        List<AttachmentObj> attachmentObjList = copyFromDB(realm, attachmentObjs);
        closeRealmInstance(realm);
        return attachmentObjList;
    }

    /**
     * Each of the note's rows is removed one by one through deleteAttachmentAndAllDataFromDevice,
     * which also deletes its local file.
     */
    @Override
    public void deleteNoteAttachmentsAndAllDataFromDevice(Realm realm, String noteGlobalId) {
        RealmResults<AttachmentObj> attachmentObjs = getUserAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId).findAll();
        for (AttachmentObj attachmentObj : attachmentObjs) {
            deleteAttachmentAndAllDataFromDevice(realm, attachmentObj.realmGet$globalId());
        }
    }

    /**
     * An empty list does nothing; each id is handled separately, and unknown ids are skipped by
     * the existence check.
     */
    @Override
    public void deleteAttachmentsAndAllDataFromDevice(Realm realm, List<String> attachmentGlobalIds) {
        if (attachmentGlobalIds.size() > 0) {
            for (String attachmentGlobalId : attachmentGlobalIds) {
                deleteAttachmentAndAllDataFromDevice(realm, attachmentGlobalId);
            }
        }
    }

    /**
     * Opens its own Realm through getRealmInstance, so it may be called from inside methods that
     * already hold one.
     */
    @Override
    public boolean checkIfAttachmentExist(String attachGlobalId) {
        Realm realm = getRealmInstance();
        boolean exist = getUserAttachmentsR(realm)
                .equalTo("globalId", attachGlobalId).count() > 0;
        closeRealmInstance(realm);
        return exist;
    }


    /**
     * Always a hard delete without the trash marker. The file path is read before the row is
     * deleted, while the object is still readable; the caller's Realm must be in a write
     * transaction.
     */
    @Override
    public void deleteAttachmentAndAllDataFromDevice(Realm realm, String attachGlobalId) {
        if (checkIfAttachmentExist(attachGlobalId)) {
            AttachmentObj attachment = getR(realm, attachGlobalId);
            if(isValid(attachment)) {
                deleteAttachmentFile(attachment.getLocalPath());
            }
            AttachmentObj attachmentObj = getUserAttachmentsR(realm)
                    .equalTo("globalId", attachGlobalId).findFirst();
            attachmentObj.deleteFromRealm();
        }
    }

    /**
     * A null or empty path is ignored, as is a missing file; the boolean that File.delete returns
     * is not checked.
     */
    private void deleteAttachmentFile(String pathStr) {
        if (StringUtils.isNotEmpty(pathStr)) {
            File file = new File(pathStr);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Only marked rows that have a tempName or a location, meaning they reached the server, are
     * reported, and only their global ids are collected into the list.
     */
    @Override
    public List<String> getErasedAttachmentsForUploadOnServer() {
        Realm realm = getRealmInstance();
        List<String> sources = Observable.fromIterable(getUserAttachmentsR(realm)
                .equalTo("parentId", "ERASED_FROM_TRASH")
                .beginGroup().isNotNull("tempName").or().isNotNull("location").endGroup().findAll())
                .map(attachmentObj -> attachmentObj.realmGet$globalId())
                .toList().blockingGet();
        closeRealmInstance(realm);
        return sources;
    }

    /**
     * Meant to run once the erased ids were sent; it removes every row under the marker, together
     * with its file, whether or not it had reached the server.
     */
    @Override
    public void callAfterUploadErasedAttachmentsOnServerI() {
        Realm realm = getRealmInstance();
        RealmResults<AttachmentObj> attachmentObjs = getUserAttachmentsR(realm)
                .equalTo("parentId", "ERASED_FROM_TRASH").findAll();
        if (attachmentObjs.size() > 0) {
            DBInjector.exec(realm, () -> {
                for(AttachmentObj attachmentObj : attachmentObjs) {
                    deleteAttachmentAndAllDataFromDevice(realm, attachmentObj.realmGet$globalId());
                }
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Selects rows of the note that are downloaded, have no tempName and are not yet attached,
     * which are the files still to upload. This query is not limited to the current user.
     */
    @Override
    public List<AttachmentObj> getNoteAttachmentForUploadOnServer(String noteGlobalId) {
        Realm realm = getRealmInstance();
        RealmResults<AttachmentObj> objs = getAllAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId).equalTo("isDownloaded", true)
                .isNull("tempName")
                .equalTo("isAttachedToNote", false).findAll();
        List<AttachmentObj> attachmentObjList = copyFromDB(realm, objs);
        closeRealmInstance(realm);
        return attachmentObjList;
    }

    /**
     * A missing row counts as Long.MAX_VALUE, so it fails every limit below that value. With a
     * limit of 10000000 bytes, a size of 12000000 gives false and 8000000 gives true.
     */
    @Override
    public boolean checkIfAttachmentNotMoreThanLimitAttachmentSize(String attachmentGlobalId) {
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getR(realm, attachmentGlobalId);
        long maxAtachmentSizeLimit = NimbusSDK.getAccountManager().getLimitNotesMaxAttachmentSize();
        long attachmentSize = attachmentObj != null ? attachmentObj.realmGet$size() : Long.MAX_VALUE;
        boolean result = maxAtachmentSizeLimit >= attachmentSize;
        closeRealmInstance(realm);
        return result;
    }

    /**
     * Marks the note's uploaded rows (tempName or location set) as attached and sets both syncDate
     * and dateAdded to the upload time, so getNoteAttachmentForUploadOnServer no longer returns
     * them.
     */
    @Override
    public void callAfterUploadFullSyncI(String noteGlobalId, long atachDateUploaded) {
        Realm realm = getRealmInstance();
        RealmResults<AttachmentObj> attachmentObjs = getUserAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .equalTo("isAttachedToNote", false)
                .beginGroup().isNotNull("tempName").or().isNotNull("location").endGroup().findAll();
        if(attachmentObjs.size() > 0) {
            DBInjector.exec(realm, () -> {
                for(AttachmentObj attachmentObj : attachmentObjs) {
                    attachmentObj.realmSet$isAttachedToNote(true);
                    attachmentObj.realmSet$syncDate(atachDateUploaded);
                    attachmentObj.realmSet$dateAdded(atachDateUploaded);
                }
                update(realm, attachmentObjs);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Clearing oldDisplayName stops getRenamedAttachmentsForUploadOnServer from reporting these
     * rows again.
     */
    @Override
    public void callAfterUploadRenamedAttachmentsI(String noteGlobalId) {
        Realm realm = getRealmInstance();
        RealmResults<AttachmentObj> attachmentObjs = getAllAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .isNotNull("oldDisplayName").findAll();
        if(attachmentObjs.size() > 0) {
            DBInjector.exec(realm, () -> {
                for(AttachmentObj attachmentObj : attachmentObjs) {
                    attachmentObj.realmSet$oldDisplayName(null);
                }
                update(realm, attachmentObjs);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * The loop builds an OR chain, so ids a, b and c become globalId a OR b OR c within the user's
     * rows. The matches are copied before deletion so that their parentId can still be read
     * afterwards, and each parent note is updated once per removed attachment.
     */
    @Override
    public void deleteRemovedItemsDownloadedFromServerI(List<String> attachGlobal) {
        Realm realm = getRealmInstance();
        NoteObjDao noteDao = DaoProvider.getNoteObjDao();
        DBInjector.exec(realm, () -> {
            final RealmQuery<AttachmentObj> query = getUserAttachmentsR(realm);
            for (int i = 0; i < attachGlobal.size(); i++) {
                query.equalTo("globalId", attachGlobal.get(i));
                if (i != attachGlobal.size() - 1) {
                    query.or();
                }
            }

            List<AttachmentObj> attachObjs = copyFromDB(realm, query.findAll());
            deleteAttachmentsAndAllDataFromDevice(realm, attachGlobal);
            if (attachObjs != null && attachGlobal.size() > 0) {
                for (AttachmentObj attachmentObj : attachObjs) {
                    noteDao.updateNoteFromRemovedAttachmentItems(realm, attachmentObj.realmGet$parentId());
                }
            }
        });
        closeRealmInstance(realm);
    }

    /**
     * Setting tempName marks the attachment as uploaded, so a later delete keeps it under the
     * trash marker and a rename records oldDisplayName.
     */
    @Override
    public void updateTempNameAfterUploadOnServerI(String attachmentGlobalId, String tempName) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, ()-> {
            AttachmentObj attachmentObj = getR(realm, attachmentGlobalId);
            if(isValid(attachmentObj)) {
                attachmentObj.realmSet$tempName(tempName);
                update(realm, attachmentObj);
            }
        });
        closeRealmInstance(realm);
    }

    /**
     * Null or empty input skips the transaction; rows are inserted or overwritten as given.
     */
    @Override
    public void updateAttachmentsDownloadedFromServerI(List<AttachmentObj> attachObjs) {
        Realm realm = getRealmInstance();
        if(attachObjs != null && attachObjs.size() > 0) {
            DBInjector.exec(realm, ()-> {
                update(realm, attachObjs);
            });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachementsFromMigrationI(List<AttachmentObj> attachmentObjs) {
        Realm realm = getRealmInstance();
        if (attachmentObjs.size() > 0) {
            DBInjector.exec(realm,
                    ()-> {
                        update(realm, attachmentObjs);
                    });
        }
        closeRealmInstance(realm);
    }

    @Override
    public void updateAttachmentFromMigrationSyncLogI(AttachmentObj attachmentObj) {
        Realm realm = getRealmInstance();
        if(attachmentObj != null) {
            DBInjector.exec(realm, ()-> {
                update(realm, attachmentObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Moves rows created under the offline account to the signed-in user name; when both names are
     * equal there is nothing to move.
     */
    @Override
    public void transitOfflineAccountDataToAuthAccountI() {
        Realm realm = getRealmInstance();
        String offlineUserName = NimbusSDK.getAccountManager().getOfflineUniqueUserName();
        String authedUniqueName = NimbusSDK.getAccountManager().getUniqueUserName();
        if(!offlineUserName.equals(authedUniqueName)) {
            RealmResults<AttachmentObj> attachmentObjs = getAllAttachmentsR(realm)
                    .equalTo("uniqueUserName", offlineUserName).findAll();
            if (attachmentObjs.size() > 0) {
                DBInjector.exec(realm,
                        ()-> {
                            for (AttachmentObj attachmentObj : attachmentObjs) {
                                attachmentObj.realmSet$uniqueUserName(authedUniqueName);
                            }
                            update(realm, attachmentObjs);
                        });
            }
        }
        closeRealmInstance(realm);
    }

    /**
     * An attachment not yet on the server (blank location and tempName) is just renamed. Otherwise
     * the previous name goes to oldDisplayName so the rename is reported on the next sync.
     * syncDate is set to the current time in both cases.
     */
    @Override
    public void renameAttachmentI(String attachmentGlobalId, String displayName) {
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getR(realm, attachmentGlobalId);
        if(isValid(attachmentObj)) {
            DBInjector.exec(realm, () -> {
                if (StringUtils.isEmptyWithTrim(attachmentObj.realmGet$location())
                        && StringUtils.isEmptyWithTrim(attachmentObj.realmGet$tempName())) {
                    attachmentObj.realmSet$displayName(displayName);
                } else {
                    String oldDisplayName = attachmentObj.realmGet$displayName();
                    attachmentObj.realmSet$oldDisplayName(oldDisplayName);
                    attachmentObj.realmSet$displayName(displayName);
                }
                attachmentObj.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
                update(realm, attachmentObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Unlike the private delete, this sets the marker whether or not the attachment was ever
     * synced.
     */
    @Override
    public void moveAttachmentToTrashI(String attachmentGlobalId) {
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getR(realm, attachmentGlobalId);
        if(isValid(attachmentObj)) {
            DBInjector.exec(realm, () -> {
                attachmentObj.realmSet$parentId("ERASED_FROM_TRASH");
                update(realm, attachmentObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Restoring is only a change of parentId back to the given note, which takes the row out of
     * the marker queries.
     */
    @Override
    public void restoreAttachmentFromTrashI(String attachmentGlobalId, String noteGlobalId) {
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getR(realm, attachmentGlobalId);
        if(isValid(attachmentObj)) {
            DBInjector.exec(realm, () -> {
                attachmentObj.realmSet$parentId(noteGlobalId);
                update(realm, attachmentObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Only syncDate is updated here; the row and its parentId stay as they are.
     */
    @Override
    public void eraseAttachFromTrashI(String attachmentGlobalId) {
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getR(realm, attachmentGlobalId);
        if(isValid(attachmentObj)) {
            DBInjector.exec(realm, () -> {
                attachmentObj.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
                update(realm, attachmentObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * A missing or deleted row counts as not downloaded.
     */
    @Override
    public boolean checkIfAttachIsDownloaded(String attachmentGlobalId) {
        Realm realm = getRealmInstance();
        AttachmentObj attachmentObj = getR(realm, attachmentGlobalId);
        boolean isDownloaded = isValid(attachmentObj) && attachmentObj.isDownloaded();
        closeRealmInstance(realm);
        return isDownloaded;
    }

    /**
     * True when none of the note's body attachments (inList 0) is still waiting for download; a
     * note without attachments also gives true.
     */
    @Override
    public boolean checkIfAllInNoteAttachmentsAreDownloaded(String noteGlobalId) {
        Realm realm = getRealmInstance();
        long count = getUserAttachmentsR(realm).equalTo("parentId", noteGlobalId)
                .equalTo("inList", 0)
                .equalTo("isDownloaded", false).count();
        return count == 0;
    }


    /**
     * Like the check above, but over all of the note's attachments, whether in the body or in the
     * list.
     */
    @Override
    public boolean checkIfAllNoteAttachmentsAreDownloaded(String noteGlobalId) {
        Realm realm = getRealmInstance();
        long count = getUserAttachmentsR(realm).equalTo("parentId", noteGlobalId)
                .equalTo("isDownloaded", false).count();
        return count == 0;
    }

    /**
     * Objects without a globalId are ignored; the rest are written as given.
     */
    @Override
    public void updateAttachmentFromManualDownloadI(AttachmentObj downloadedObj) {
        Realm realm = getRealmInstance();
        if(downloadedObj != null && downloadedObj.realmGet$globalId() != null) {
            DBInjector.exec(realm, () -> {
                update(realm, downloadedObj);
            });
        }
        closeRealmInstance(realm);
    }

    /**
     * Inserts or updates by id. A new row gets the note id and a fresh dateAdded through create;
     * an existing row keeps its parentId and dateAdded, and every other passed field overwrites
     * the stored one.
     */
    @Override
    public void updateAttachmentI(String attachGlobalId, String noteGlobalId, String displayName,
                                  String path, String location, String tempname,
                                  String extension, int inList, String type, long size, long syncDate,
                                  boolean isAttachedToNote) {
        Realm realm = getRealmInstance();
        DBInjector.exec(realm, () -> {
            AttachmentObj attachmentObj = getR(realm, attachGlobalId);
            if (!isValid(attachmentObj)) {
                attachmentObj = create(attachGlobalId, noteGlobalId);
            }
            attachmentObj.setLocalPath(path);
            attachmentObj.realmSet$location(location);
            attachmentObj.realmSet$tempName(tempname);
            attachmentObj.realmSet$extension(extension);
            attachmentObj.realmSet$displayName(displayName);
            attachmentObj.realmSet$inList(inList);
            attachmentObj.realmSet$type(type);
            attachmentObj.realmSet$size(size);
            attachmentObj.realmSet$syncDate(syncDate);
            attachmentObj.realmSet$isAttachedToNote(isAttachedToNote);
            update(realm, attachmentObj);
        });
        closeRealmInstance(realm);
    }

    /**
     * Reports rows that were renamed after reaching the server; each entity carries only the id
     * and the new display name. This query does not filter by user name.
     */
    @Override
    public List<AbstractAttachment> getRenamedAttachmentsForUploadOnServer(String noteGlobalId) {
        Realm realm = getRealmInstance();
        RealmResults<AttachmentObj> objs = getAllAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId)
                .isNotNull("oldDisplayName")
                .beginGroup().isNotNull("tempName").or().isNotNull("location").endGroup()
                .findAll();
        List<AbstractAttachment> attachmentEntities = new ArrayList<>();
        for(AttachmentObj attachmentObj : objs) {
            SyncAttachmentRenamedEntity entity = new SyncAttachmentRenamedEntity();
            entity.global_id = attachmentObj.realmGet$globalId();
            entity.display_name = attachmentObj.realmGet$displayName();
            attachmentEntities.add(entity);
        }
        closeRealmInstance(realm);
        return attachmentEntities;
    }

    /**
     * Uses decimal megabytes: 2500000 bytes give 2.5. A missing row gives 0.
     */
    @Override
    public float getAttachmentSizeinMegabytes(String attachGlobalId) {
        Realm realm = getRealmInstance();
        float size = 0;
        AttachmentObj obj = getR(realm, attachGlobalId);
        if(isValid(obj)) {
            size = obj.realmGet$size() / 1000000f;
        }
        closeRealmInstance(realm);
        return size;
    }

    /**
     * String.format uses the default locale, so the decimal separator can vary; 2.5f gives "2.50
     * Mb".
     */
    @Override
    public String getAttachmentSizeFormatStr(float size) {
        return String.format("%.2f", size) + " Mb";
    }

    /**
     * Cuts at the last dot: "a.b.txt" gives "a.b", a name without a dot is returned unchanged, and
     * ".txt" gives an empty string.
     */
    @Override
    public String getDisplayNameWithoutExtension(String fileName) {
        int indexOfDot = fileName.lastIndexOf('.');
        int end = indexOfDot != -1 ? indexOfDot : fileName.length();
        return fileName.substring(0, end);
    }

    /**
     * The second element keeps the dot: "photo.jpg" gives "photo" and ".jpg". Without a dot the
     * second element stays null.
     */
    @Override
    public String[] getDisplayNameWithExtensionAsArray(String fileName) {
        String[] arr = new String[2];
        int indexOfDot = fileName.lastIndexOf('.');
        if(indexOfDot != -1){
            arr[0] = fileName.substring(0, indexOfDot);
            arr[1] = fileName.substring(indexOfDot, fileName.length());
        }
        else {
            arr[0] = fileName;
        }
        return arr;
    }

    /**
     * Rows that exist on the server (location set) but are not downloaded, newest syncDate first,
     * so recent changes are fetched first.
     */
    @Override
    public List<AttachmentObj> getNotDownloadedAttachmentFromDownloadedNotesForDownloadFromServer() {
        Realm realm = getRealmInstance();
        RealmResults<AttachmentObj> atachmnets = getUserAttachmentsR(realm)
                .isNotNull("location").equalTo("isDownloaded", false)
                .findAllSorted("syncDate", Sort.DESCENDING);
        List<AttachmentObj> attachmentObjList = copyFromDB(realm, atachmnets);
        closeRealmInstance(realm);
        return attachmentObjList;
    }

    @Override
    public void deleteRemovedAttachmentsInNoteFromEditorI(String noteGlobalId, String[] imgSrcs) {
        Realm realm = getRealmInstance();
        RealmQuery<AttachmentObj> queryObjs = getUserAttachmentsR(realm)
                .equalTo("parentId", noteGlobalId).equalTo("inList", 0);
        for(String path : imgSrcs) {
            queryObjs.notEqualTo("localPath", path.replace("file://", ""));
        }
        RealmResults<AttachmentObj> attachmentObjs = queryObjs.findAll();
        DBInjector.exec(realm, () -> {
            for(AttachmentObj attachmentObj : attachmentObjs) {
                delete(realm, attachmentObj.realmGet$globalId());
            }
        });
        closeRealmInstance(realm);
    }

    /**
     * Needs an exact localPath match within the current user's rows; a null path or no match gives
     * null.
     */
    @Override
    public String getAttachmentGlobalIdByLocalPath(String attachLocalPath) {
        String globalId = null;
        if(attachLocalPath != null) {
            Realm realm = getRealmInstance();
            AttachmentObj attachmentObj = getUserAttachmentsR(realm)
                    .equalTo("localPath", attachLocalPath)
                    .findFirst();
            if (attachmentObj != null) {
                attachmentObj = copyFromDB(realm, attachmentObj);
            }
            if (attachmentObj != null) {
                globalId = attachmentObj.realmGet$globalId();
            }
        }
        return globalId;
    }
}
