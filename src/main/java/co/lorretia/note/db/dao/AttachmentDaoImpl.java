/*
 * Keeps attachment records keyed by globalId and grouped by parentId, where parentId holds either
 * the owning note's id or the marker "ERASED_FROM_TRASH". Callback-style operations are built with
 * RxJava: each record becomes a Completable that completes when its upSert or delete callback
 * fires, and the outer callback runs once all of them finish, whether they succeed or fail.
 * Trashing takes a record out of its note by setting the marker as its parentId.
 * getErasedAttachmentsForUploadOnServer then lists those records, and
 * callAfterUploadErasedAttachmentsOnServerI removes them along with their files. Renames keep the
 * previous name in oldDisplayName until callAfterUploadRenamedAttachments clears it. Local files
 * go through deleteAttachmentFile, which retries in two further ways if the file survives the
 * first attempt.
 */
package co.lorretia.note.db.dao;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachUploader;
import co.lorretia.note.app.App;
import co.lorretia.note.db.dao.base.AttachmentDaoBaseImpl;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.utils.DateTime;
import co.lorretia.note.utils.Optional;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.response.NotesUpdateResponse;
import com.norneno.nimbussdk.net.response.entities.AbstractAttachment;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentRenamedEntity;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

class AttachmentDaoImpl extends AttachmentDaoBaseImpl implements AttachmentObjDao {
    AttachmentDaoImpl(String order) {
        super(order);
    }

    @Override
    public AttachmentObj create(String globalId, String parentId) {
        // Nothing is stored here: the caller must persist the returned object. syncDate starts
        // equal to dateAdded, so a new record has a single timestamp.
        AttachmentObj entity = new AttachmentObj();

        entity.realmSet$globalId(globalId);
        entity.realmSet$parentId(parentId);
        entity.realmSet$dateAdded(DateTime.getCurrentTimeInSeconds());
        entity.realmSet$syncDate(entity.realmGet$dateAdded());

        // Path, naming and type fields start as null and size starts at 0. inList 0 puts the
        // record among body attachments, and isEncrypted 0 marks it as not encrypted.
        entity.realmSet$location(null);
        entity.setLocalPath(null);
        entity.setEncryptedLocalPath(null);
        entity.realmSet$tempName(null);
        entity.realmSet$type(null);
        entity.realmSet$typeExtra(null);
        entity.realmSet$size(0L);
        entity.realmSet$extension(null);
        entity.setDisplayName(null);
        entity.realmSet$oldDisplayName(null);
        entity.realmSet$inList(0);
        entity.realmSet$isEncrypted(0);
        entity.realmSet$uniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
        entity.realmSet$fileUUID(null);

        return entity;
    }

    @Override
    public Single<Optional<AttachmentObj>> getAttachAsSingle(String globalId) {
        // Single cannot emit null, so a missing record becomes an empty Optional. The lookup runs
        // as soon as this method is called, not on subscription, because Single.just takes a value
        // that has already been computed.
        return Single.just(new Optional<>(getUserModel(globalId)));
    }

    @Override
    public Single<List<AttachmentObj>> getAsSingleList(String[] globalIds) {
        // Each lookup runs on subscription. Ids with no record are skipped, so the list can be
        // shorter than the input, and an empty array yields an empty list.
        return Single.create(emitter -> {
            List<AttachmentObj> items = new ArrayList<>();
            try {
                for (String jidId : globalIds) {
                    AttachmentObj model = getUserModel(jidId);
                    if (model != null) {
                        items.add(model);
                    }
                }
            }catch (Exception e){
                // In RxJava 2 a Single emitter counts as disposed once onError is called, so the
                // success branch below is skipped after a failure.
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }

            if (!emitter.isDisposed()) {
                emitter.onSuccess(items);
            }
        });
    }

    /**
     * Used for attachments the editor no longer references. A record with neither a tempName nor a
     * location is deleted outright. Otherwise it is retagged with the trash marker and kept, so
     * getErasedAttachmentsForUploadOnServer will list it. A record that fails isValid only
     * triggers the callback.
     */
    private void delete(String globalId, Function0 callback) {
        AttachmentObj entity = getUserModel(globalId);
        if (AttachmentDaoImpl.this.isValid(entity)) {
            // The path is read before deleteFromDB or upSert is called, because the file is
            // removed after those calls are started.
            String fileLocalPath = entity.getLocalPath();
            if (entity.realmGet$tempName() == null && entity.realmGet$location() == null) {
                deleteFromDB(new DaoGetRequest().equalTo("globalId", globalId), callback);
            } else {
                entity.realmSet$parentId("ERASED_FROM_TRASH");
                upSert(entity, callback);
            }
            // File removal does not wait for the database step's callback.
            deleteAttachmentFile(fileLocalPath);
        } else if (callback != null) {
            callback.invoke();
        }
    }

    @Override
    public List<AttachmentObj> getNoteAttachments(String noteID) {
        return getUserModels(new DaoGetRequest().equalTo("parentId", noteID));
    }

    @Override
    public float getNoteAttachmentsForUploadSizeInBytes(String noteID) {
        // Sums the sizes of the note's records that have neither a tempName nor a fileUUID; sizes
        // 1000 and 2500 give 3500.0. The Observable wraps a list that has already been loaded, and
        // blockingLast just unwraps it on the caller's thread.
        return Observable.just(getUserModels(new DaoGetRequest().equalTo("parentId", noteID).isNull("tempName").isNull("fileUUID")))
                .map(attachmentObjs -> {
                    float sizeFiles = 0;
                    for (AttachmentObj s : attachmentObjs) {
                        sizeFiles = sizeFiles + s.realmGet$size();
                    }
                    return sizeFiles;
                }).blockingLast();
    }

    @Override
    public SyncAttachmentEntity convertToSyncAttachmentEntity(AttachmentObj entity) {
        // Copies the fields the sync payload carries. mime comes from MimeTypeMap by extension and
        // is null when the map knows no type for that extension.
        SyncAttachmentEntity item = new SyncAttachmentEntity();
        item.global_id = entity.realmGet$globalId();
        item.date_added = entity.realmGet$dateAdded();
        item.display_name = entity.getDisplayName();
        item.in_list = entity.realmGet$inList();
        item.type = entity.realmGet$type();
        String tempName = entity.realmGet$tempName();
        item.tempname = tempName;
        item.is_encrypted = entity.realmGet$isEncrypted();
        item.mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(entity.realmGet$extension());
        return item;
    }

    @Override
    public List<AttachmentObj> getNoteAttachmentsInNote(String noteGlobalId) {
        // inList 0 selects body attachments and inList 1 selects list attachments, and the count
        // methods below use the same split.
        return getUserModels(new DaoGetRequest().equalTo("parentId", noteGlobalId).equalTo("inList", 0));
    }

    @Override
    public long getNoteAttachmentsInBodyCount(String noteGlobalId) {
        // Counts by loading every matching record and taking the size of the list.
        return getUserModels(new DaoGetRequest().equalTo("parentId", noteGlobalId).equalTo("inList", 0)).size();
    }

    @Override
    public long getNoteAttachmentsInListCount(String noteGlobalId) {
        return getUserModels(new DaoGetRequest().equalTo("parentId", noteGlobalId).equalTo("inList", 1)).size();
    }

    @Override
    public List<AttachmentObj> getNoteAttachmentsInList(String noteGlobalId) {
        return getUserModels(new DaoGetRequest().equalTo("parentId", noteGlobalId).equalTo("inList", 1));
    }

    @Override
    public void deleteNoteAttachmentsAndAllDataFromDevice(String noteGlobalId, Function0<Unit> callback) {
        // Each record becomes a Completable that the delete callback completes. flatMapCompletable
        // subscribes to all of them without waiting for each one and completes after the last. A
        // note with no attachments completes at once.
        List<AttachmentObj> noteAttachList = getUserModels(new DaoGetRequest().equalTo("parentId", noteGlobalId));
        Observable.fromIterable(noteAttachList).flatMapCompletable(attachment -> Completable.create(emitter -> deleteAttachmentAndAllDataFromDevice(attachment.realmGet$globalId(), () -> {
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
            // Function0 needs a return value, so null is returned in place of Unit.
            return null;
        }))).subscribe(() -> {
            // The callback runs the same way on success and on error, so callers get no error
            // signal.
            if (callback != null) {
                callback.invoke();
            }
        }, throwable -> {
            if (callback != null) {
                callback.invoke();
            }
        });
    }

    @Override
    public void deleteAttachmentsAndAllDataFromDevice(List<String> globalIds, Function0<Unit> callback) {
        // This is the same fan-out over given ids. An id with no record completes immediately,
        // because deleteAttachmentAndAllDataFromDevice calls back at once in that case.
        Observable.fromIterable(globalIds).flatMapCompletable(globalId -> Completable.create(emitter -> deleteAttachmentAndAllDataFromDevice(globalId, () -> {
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
            return null;
        }))).subscribe(() -> {
            if (callback != null) {
                callback.invoke();
            }
        }, throwable -> {
            if (callback != null) {
                callback.invoke();
            }
        });
    }

    @Override
    public void deleteAttachmentAndAllDataFromDevice(String globalId, Function0<Unit> callback) {
        // callback is invoked here without a null check, so it must be non-null.
        AttachmentObj attachment = getUserModel(globalId);
        if (attachment == null) {
            callback.invoke();
            return;
        }
        // The file goes first, while the record that holds its path still exists.
        deleteAttachmentFile(attachment.getLocalPath());
        deleteFromDB(new DaoGetRequest().equalTo("globalId", globalId), callback);
    }

    /**
     * Удаление файла с повторными попытками, если он остался после первого удаления
     */
    private void deleteAttachmentFile(String path) {
        // A null or empty path does nothing.
        if (StringUtils.isNotEmpty(path)) {
            File attachmentFile = new File(path);
            String fileName = attachmentFile.getName();
            // First attempt uses the path as given. Its boolean result is ignored, and exists()
            // decides whether to retry.
            attachmentFile.delete();
            if (attachmentFile.exists()) {
                try {
                    // Second attempt deletes through the canonical path, which resolves relative
                    // parts and links. getCanonicalFile can throw IOException; that failure is
                    // only logged and the third attempt still runs.
                    File canonicalAttachmentFile = attachmentFile.getCanonicalFile();
                    canonicalAttachmentFile.delete();
                    if (!attachmentFile.exists()) Log.d("Attachment", "REMOVE - " + fileName);
                    else Log.d("Attachment", "NOT REMOVED - " + fileName);
                } catch (IOException e) {
                    Log.d("Attachment", "ERROR IN REMOVE - " + fileName);
                    Log.d("Attachment", "PREPARE FOR SECOND METHOD - " + fileName);
                    e.printStackTrace();
                }
                try {
                    if (attachmentFile.exists()) {
                        // Third attempt: Context.deleteFile takes a bare file name and deletes
                        // from the app's private files directory, so it only matches files stored
                        // there.
                        App.getGlobalAppContext().deleteFile(attachmentFile.getName());
                        if (!attachmentFile.exists())
                            Log.d("Attachment", "REMOVED IN SECOND METHOD- " + fileName);
                        else
                            Log.d("Attachment", "NOT REMOVED IN SECOND METHOD - " + fileName);
                    }
                } catch (Exception e) {
                    Log.d("Attachment", "ERROR IN SECOND METHOD - " + fileName);
                    e.printStackTrace();
                }
            } else {
                Log.d("Attachment", "REMOVE SUCCESS - " + fileName);
            }
        }
    }

    @Override
    public List<String> getErasedAttachmentsForUploadOnServer() {
        // Maps trash-marked records to their ids; blockingGet only unwraps a list that has already
        // been read.
        return Observable.fromIterable(getUserModels(new DaoGetRequest().equalTo("parentId", "ERASED_FROM_TRASH")))
                .map(AttachmentObj::realmGet$globalId)
                .toList()
                .blockingGet();
    }

    /*После успешной загрузки всех удаленных вложений на сервер. Очищаем их из бд*/
    @Override
    public void callAfterUploadErasedAttachmentsOnServerI(Function0<Unit> callback) {
        // Deletes every trash-marked record and its file. blockingAwait holds the calling thread
        // until every delete callback has fired, and an error is rethrown, in which case callback
        // is not called.
        Observable.fromIterable(getUserModels(new DaoGetRequest().equalTo("parentId", "ERASED_FROM_TRASH")))
                .flatMapCompletable(attach -> Completable.create(emitter -> deleteAttachmentAndAllDataFromDevice(attach.realmGet$globalId(), () -> {
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                    return null;
                }))).blockingAwait();
        // callback is invoked without a null check, so it must be non-null.
        callback.invoke();
    }

    /**
     * Проверяем, превышает ли размер файла лимит вложения
     */
    @Override
    public boolean isUploadedAttachmentMoreTrafficLimit(String attachGlobalId, String noteGlobalId, IWorkSpace localSpace) {
        AttachmentObj model = getUserModel(attachGlobalId);
        long limitSizeAttach = localSpace.getLimitAttachmentSize();
        // A missing record counts as size 0. The comparison is strict, so a file exactly at the
        // limit passes: with a limit of 10485760, a size of 10485761 gives true and 10485760 gives
        // false.
        long size = model != null ? model.realmGet$size() : 0;
        if (size > limitSizeAttach) {
            return true;
        }
        return false;
    }

    @Override
    public void callAfterUploadFullSync(
            String noteGlobalId,
            Map<String, NotesUpdateResponse.Body.SavedAttachment> attachmentData,
            Function0<Unit> callback
    ) {
        // Keys are attachment ids returned by the server. Ids with no local record complete
        // without changes. Each found record is marked attached, given the file UUID and location,
        // and saved.
        Observable.fromIterable(attachmentData.keySet()).flatMapCompletable(attachment -> Completable.create(emitter -> {
            AttachmentObj model = getUserModel(attachment);
            if (model == null) {
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
                return;
            }
            NotesUpdateResponse.Body.SavedAttachment pair = attachmentData.get(attachment);
            model.realmSet$isAttachedToNote(true);
            model.realmSet$syncDate(pair.getDateUpdated());
            // dateAdded is overwritten as well, so after this step both dates equal the server's
            // update date.
            model.realmSet$dateAdded(pair.getDateUpdated());

            model.realmSet$fileUUID(pair.getFileUuid());
            model.realmSet$location(pair.getLocation());
            upSert(model, () -> {
                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
                return null;
            });
        })).subscribe(() -> {
            if (callback != null) {
                callback.invoke();
            }
        }, throwable -> {
            if (callback != null) {
                callback.invoke();
            }
        });
    }

    @Override
    public void callAfterUploadRenamedAttachments(String noteGlobalId, Function0<Unit> callback) {
        // Clearing oldDisplayName ends the pending-rename state that
        // getRenamedAttachmentsForUploadOnServer reads. All the changed records go to a single
        // upSert call.
        List<AttachmentObj> list = getUserModels(new DaoGetRequest().equalTo("parentId", noteGlobalId)
                .isNotNull("oldDisplayName"));
        for (AttachmentObj item : list) {
            item.realmSet$oldDisplayName(null);
        }

        upSert(list, callback);
    }

    @Override
    public void deleteRemovedItemsDownloadedFromServer(List<String> list, Function0<Unit> callback) {
        // A null or empty list runs callback directly, so in that case it must be non-null.
        if (list != null && list.size() > 0) {
            // Parent ids are collected before deletion removes the records that hold them. Two
            // attachments of one note give that note id twice, so the note is updated twice.
            List<AttachmentObj> listAttachment = getUserModels(new DaoGetRequest().anyEqualTo("globalId", list.toArray(new String[0])));
            List<String> parentIds = new ArrayList<>();
            for (AttachmentObj item : listAttachment) {
                parentIds.add(item.realmGet$parentId());
            }
            // Note updates start only after every deletion has called back. callback then runs
            // once all note updates finish or any of them fails.
            deleteAttachmentsAndAllDataFromDevice(list, () -> {
                NoteObjDao noteDao = getNoteObjDao();

                Observable.fromIterable(parentIds)
                        .flatMapCompletable(parentId -> Completable.create(emitter -> noteDao.updateNoteFromRemovedAttachmentItems(parentId, () -> {
                            if (!emitter.isDisposed()) {
                                emitter.onComplete();
                            }
                            return null;
                        }))).subscribe(() -> {
                    if (callback != null) {
                        callback.invoke();
                    }
                }, throwable -> {
                    if (callback != null) {
                        callback.invoke();
                    }
                });
                return null;
            });
        } else {
            callback.invoke();
        }
    }

    @Override
    public void renameAttachment(String attachmentGid, String newName, Function0<Unit> callback) {
        // Chain: save the renamed record, then load its parent note, stamp its sync date, flag it
        // for sync and save it. callback runs after the note's save. Renaming "a" to "b" and then
        // to "c" before upload leaves oldDisplayName as "b".
        getUserModel(attachmentGid, attach -> {
            attach.realmSet$oldDisplayName(attach.getDisplayName());
            attach.setDisplayName(newName);
            attach.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());
            upSert(attach, () -> {
                getNoteObjDao().getUserModel(attach.realmGet$parentId(), note -> {
                    note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                    note.setNeedSync(true);
                    getNoteObjDao().upSert(note, callback);
                    return null;
                });
                return null;
            });
            return null;
        });
    }

    @Override
    public void moveAttachmentToTrash(String attachGlobalId, Function0<Unit> callback) {
        getUserModel(attachGlobalId, attach -> {
            // Only parentId changes and the record stays, so restoreAttachmentFromTrash can return
            // it by setting the note id again.
            attach.realmSet$parentId("ERASED_FROM_TRASH");
            upSert(attach, callback);
            return null;
        });
    }

    @Override
    public void restoreAttachmentFromTrash(String attachGlobalId, String noteGlobalId, Function0<Unit> callback) {
        getUserModel(attachGlobalId, attach -> {
            attach.realmSet$parentId(noteGlobalId);
            upSert(attach, callback);
            return null;
        });
    }

    @Override
    public void eraseAttachFromTrash(String attachGlobalId, String noteGlobalId, Function0<Unit> callback) {
        getUserModel(attachGlobalId, attach -> {
            // The record is not deleted here. Its sync date is stamped and saved first, and the
            // note is refreshed inside that save's callback.
            attach.realmSet$syncDate(DateTime.getCurrentTimeInSeconds());

            upSert(attach, () -> {
                getNoteObjDao().getUserModel(noteGlobalId, note -> {
                    // The count is taken after the attachment is saved, covers the note's inList 1
                    // records, and is narrowed from long to int.
                    int countAttachInEditor = (int) getUserModelsCount(new DaoGetRequest()
                            .equalTo("parentId", noteGlobalId)
                            .equalTo("inList", 1));

                    note.setSyncDate(DateTime.getCurrentTimeInSeconds());
                    note.setNeedSync(true);
                    note.setAttachmentsInListCount(countAttachInEditor);
                    getNoteObjDao().upSert(note, callback);
                    return null;
                });
                return null;
            });
            return null;
        });
    }

    @Override
    public List<AbstractAttachment> getRenamedAttachmentsForUploadOnServer(String noteGlobalId) {
        // Rename payloads carry only the id and the current display name, for records whose
        // oldDisplayName is still set.
        List<AttachmentObj> list = getUserModels(new DaoGetRequest().equalTo("parentId", noteGlobalId).isNotNull("oldDisplayName"));
        List<AbstractAttachment> items = new ArrayList<>();
        for (AttachmentObj item : list) {
            SyncAttachmentRenamedEntity entity = new SyncAttachmentRenamedEntity();
            entity.global_id = item.realmGet$globalId();
            entity.display_name = item.getDisplayName();
            items.add(entity);
        }
        return items;
    }

    @Override
    public List<AttachmentObj> getNotDownloadedAttachmentFromDownloadedNotesForDownloadFromServer() {
        // Scans records with a location across all parents, then keeps those that isDownloaded
        // reports as missing.
        List<AttachmentObj> list = getUserModels(new DaoGetRequest().isNotNull("location"));
        return getNotDownloadedResult(list);
    }

    @Override
    public void deleteRemovedAttachmentsInNoteFromEditor(String noteGlobalId,
                                                         String[] attachmentsFilesPath,
                                                         String actualGlobalId,
                                                         Function0<Unit> callback
    ) {
        // A null or empty actualGlobalId deletes nothing and only runs the callback.
        if (TextUtils.isEmpty(actualGlobalId)) {
            if (callback != null) {
                callback.invoke();
            }
            return;
        }
        DaoGetRequest request = new DaoGetRequest().equalTo("parentId", noteGlobalId).equalTo("inList", 0);
        for (String path : attachmentsFilesPath) {
            request.notEqualTo("localPath", path.replace("file://", ""));
        }
        List<AttachmentObj> attachList = getUserModels(request);
        if (!attachList.isEmpty()) {
            // The record with actualGlobalId is kept even when the editor no longer references it.
            // If the filter leaves nothing, the stream completes and callback runs at once.
            Observable.fromIterable(attachList)
                    .filter(v -> !v.realmGet$globalId().equals(actualGlobalId))
                    .flatMapCompletable(attach -> Completable.create(emitter -> delete(attach.realmGet$globalId(), () -> {
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                        return null;
                    })))
                    .subscribe(() -> {
                        if (callback != null) {
                            callback.invoke();
                        }
                    }, throwable -> {
                        if (callback != null) {
                            callback.invoke();
                        }
                    });
        } else {
            if (callback != null) {
                callback.invoke();
            }
        }
    }

    @Override
    public String getAttachmentGlobalIdByLocalPath(String path) {
        if (path == null) {
            return null;
        }
        // contains matches substrings, so when several stored paths include path, the first record
        // the query yields is returned.
        List<AttachmentObj> attachList = getUserModels(new DaoGetRequest().contains("localPath", path));
        if (attachList.size() > 0) {
            return attachList.get(0).realmGet$globalId();
        }
        return null;
    }

    @Override
    public AttachmentObj getAttachmentByLocalPath(String path) {
        if (path == null) {
            return null;
        }
        // Uses the same substring match as getAttachmentGlobalIdByLocalPath but returns the record
        // itself.
        List<AttachmentObj> attachList = getUserModels(new DaoGetRequest().contains("localPath", path));
        if (attachList.size() > 0) {
            return attachList.get(0);
        }
        return null;
    }

    @Override
    public List<AttachmentObj> getAvailableAttachmentsForUpload() {
        // Starts with an empty skip set and no parent filter.
        return getAvailableAttachmentsForUpload(new HashSet());
    }

    @Override
    public List<AttachmentObj> getAvailableAttachmentsForUpload(Set<String> skipAttachments) {
        return getAvailableAttachmentsForUpload(skipAttachments, null);
    }

    @Override
    public List<AttachmentObj> getAvailableAttachmentsForUpload(Set<String> skipAttachments, String parentId) {
        List<AttachmentObj> list = new ArrayList<>();
        DaoGetRequest requestItems = new DaoGetRequest();
        // With a null parentId the request has no conditions and every record is scanned.
        if (parentId != null) {
            requestItems.equalTo("parentId", parentId);
        }
        for (AttachmentObj item : getUserModels(requestItems)) {
            // A record is left out while RxAttachUploader reports an active process for its id. A
            // match in skipAttachments resets that flag, so a listed id is returned even while in
            // process.
            boolean hasProcess = RxAttachUploader.Companion.getInstance().hasProcess(item.realmGet$globalId());
            for (String attachGid : skipAttachments) {
                if (item.realmGet$globalId().equals(attachGid)) {
                    hasProcess = false;
                    break;
                }
            }
            // Example: id x with an active upload, listed in skipAttachments, not attached and
            // downloaded, is returned.
            if (!item.realmGet$isAttachedToNote() && !hasProcess && item.isDownloaded()) {
                list.add(item);
            }
        }
        return list;
    }

    /*Метод возвращает не скачанные вложения для скачивания с сервера*/
    private List<AttachmentObj> getNotDownloadedResult(List<AttachmentObj> attachments) {
        // Keeps the input order and drops records that isDownloaded reports as present.
        List<AttachmentObj> result = new ArrayList<>();
        for (AttachmentObj obj : attachments) {
            if (!obj.isDownloaded()) {
                result.add(obj);
            }
        }
        return result;
    }
}
