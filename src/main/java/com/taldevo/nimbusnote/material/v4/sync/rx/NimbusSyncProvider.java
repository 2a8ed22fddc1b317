/*
 * Keeps the local note store and the server in step through chained RxJava Observables, and also
 * serves server-side note search. A header sync downloads folders, tags, removed items and note
 * headers page by page, fetches user info, then uploads erased and changed items and finally each
 * changed full note. A full sync runs a header sync first, then downloads attachments and the note
 * bodies still available for download. Several loops use retryWhen: a step throws a marker
 * exception while work remains, which resubscribes the chain until the pending count reaches zero.
 * Local data goes through the DAOs from DaoProvider and server data through NimbusSDK.getApi().
 * The account manager's last update time is read and written by the header download, and progress
 * goes out through Bus events and a notification on the given Service.
 */
package com.taldevo.nimbusnote.material.v4.sync.rx;

import ablack13.blackhole_core.bus.Bus;

import android.app.Service;
import android.support.annotation.NonNull;

import co.lorretia.nimbusnote.notification.SyncServiceNotificationManager;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.ReminderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TrashDao;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.AvailableNotesForDownloadException;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.NeedUploadNoteException;
import com.taldevo.nimbusnote.material.v4.sync.exceptions.NoteIsMoreThanLimitException;
import com.taldevo.nimbusnote.material.v4.sync.hub_downloaded.AttachmentHubDownloader;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.reminders.ReminderLabelUtils;
import com.norneno.nimbussdk.net.API;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.exception.NoNeedDownloadSyncException;
import com.norneno.nimbussdk.net.exception.common.NimbusInternalException;
import com.norneno.nimbussdk.net.request.NotesUpdateRequest;
import com.norneno.nimbussdk.net.response.GetRemovedItemsResponse;
import com.norneno.nimbussdk.net.response.NotesSearchResponse;
import com.norneno.nimbussdk.net.response.UserInfoResponse;
import com.norneno.nimbussdk.net.response.entities.AbstractAttachment;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.Annotation;
import com.norneno.nimbussdk.net.response.entities.NotesGetAnnotationsExcerptsResponse;
import com.norneno.nimbussdk.net.response.entities.SearchItem;
import com.norneno.nimbussdk.net.response.entities.StructureNote;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;
import com.norneno.nimbussdk.net.response.entities.SyncFullNoteUpdateEntity;
import com.norneno.nimbussdk.net.response.entities.SyncTodoEntity;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Exposes only static members, so every caller shares one mutable page size and no per-instance
 * state exists.
 */
public class NimbusSyncProvider {

    /**
     * Compared case-insensitively with the type of each removed item the server reports; an item
     * typed note may still name a folder, as downloadRemovedItems checks.
     */
    private static final String TYPE_NOTE = "note";
    private static final String TYPE_FOLDER = "folder";
    private static final String TYPE_ATTACHEMENT = "attachement";

    /**
     * Page size for the header download. It sets both the page count in
     * getDownloadNotesTotalAmount and each page's start offset, so it must stay above zero (zero
     * divides by zero there) and unchanged while a sync runs; with 50 and 120 notes the pages
     * start at 0, 50 and 100.
     */
    private static int downloadNoteCountPerStep = 50;

    /**
     * HEADER_START is posted when this method is called, not on subscription, and
     * fastDownload(context) is assembled at once, so the folder notification appears immediately.
     * HEADER_FINISH is posted only if every step succeeds; any error skips it and reaches the
     * subscriber. The final map emits true whatever value fullUpload produced.
     */
    public static Observable<Boolean> headerSync(Service context) {
        Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.HEADER_START));

        return fastDownload(context)
                .flatMap(isSuccess -> userInfo(context))
                .flatMap(response -> fastUpload(context))
                .flatMap(isSuccess -> fullUpload(context))
                .map(aBoolean -> {
                    Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.HEADER_FINISH));
                    return true;
                });
    }

    /**
     * fullDownload begins with headerSync, so a full sync always includes the header download and
     * both upload passes before any note body is fetched.
     */
    public static Observable<Boolean> fullSync(Service context) {
        return fullDownload(context);
    }

    /**
     * Upload-only sync with no download or user info. fastUpload is invoked right away, so the DAO
     * queries in uploadErasedFromTrashItems run when quickSync is called, not when the result is
     * subscribed.
     */
    public static Observable<Boolean> quickSync(Service context) {
        Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.HEADER_START));
        return fastUpload(context)
                .flatMap(isSuccess -> fullUpload(context))
                .map(aBoolean -> {
                    Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.HEADER_FINISH));
                    return true;
                });
    }

    /**
     * Folders are stored before removed items are applied, so the folder lookup in
     * downloadRemovedItems sees folders saved a moment earlier; removed items are applied before
     * note headers are paged in.
     */
    private static Observable<Boolean> fastDownload(Service context) {
        return downloadFolders(context)
                .flatMap(useless -> downloadTags(context))
                .flatMap(uselessAgain -> downloadRemovedItems(context))
                .flatMap(success -> downloadAllStructureNotes(context))
                .map(aBoolean -> clearAllMoreThanLimitInNotes())
                .onErrorReturn(throwable -> {
                    if (!(throwable instanceof NoNeedDownloadSyncException)) {
                        throw new NimbusInternalException(throwable);
                    }
                    return true;
                });
    }

    /**
     * Delegates to NoteObjDao.clearAllMoreThanLimitInNotesI and returns true so it fits a map
     * step; it runs only after every earlier download step succeeded.
     */
    private static boolean clearAllMoreThanLimitInNotes(){
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        noteObjDao.clearAllMoreThanLimitInNotesI();
        return true;
    }

    /**
     * Stores every server folder newer than its local copy. After a successful response it always
     * runs invalidateUserAllFoldersIsMaybeInTrashStatusI, even for an empty or null folder list.
     * The notification and DAO lookup run when the method is called.
     */
    private static Observable<Boolean> downloadFolders(Service context) {
        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                context.getString(R.string.sync_downloading_folder_metadata));

        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        return NimbusSDK.getApi()
                .getFolders()
                .map(syncFolderEntities -> {

                    List<FolderObj> folderObjs = new ArrayList<>();

                    if (syncFolderEntities != null && syncFolderEntities.size() > 0) {
                        // Read once per response so every stored folder is tagged with the current
                        // account name.
                        String userUniqueName = NimbusSDK.getAccountManager().getUniqueUserName();
                        for (SyncFolderEntity syncFolderEntity : syncFolderEntities) {
                            FolderObj folderObj = folderObjDao.get(syncFolderEntity.global_id);
                            // Skipped when the local syncDate is at or after the server's
                            // date_updated_user: local 1000 against server 1000 is skipped, server
                            // 1200 is stored. syncDate is set to that same server value below, so
                            // the next sync skips the folder until the server copy changes again.
                            if (folderObj != null && folderObj.realmGet$syncDate() >= syncFolderEntity.date_updated_user) {
                                continue;
                            }

                            // folderObj is replaced by the result of create, so every field below
                            // is filled from the server entity, not from the copy fetched for the
                            // date check.
                            folderObj = folderObjDao.create(syncFolderEntity.title,
                                    syncFolderEntity.parent_id,
                                    syncFolderEntity.global_id);

                            folderObj.setTitle(syncFolderEntity.title);
                            folderObj.realmSet$parentId(syncFolderEntity.parent_id);
                            folderObj.realmSet$rootParentId(syncFolderEntity.root_parent_id);
                            folderObj.realmSet$index(syncFolderEntity.index);
                            folderObj.realmSet$type(syncFolderEntity.type);
                            // existOnServer true and needSync false, together with syncDate, mark
                            // this copy as taken from the server.
                            folderObj.realmSet$existOnServer(true);
                            folderObj.realmSet$dateAdded(syncFolderEntity.date_added_user);
                            folderObj.realmSet$dateUpdated(syncFolderEntity.date_updated_user);
                            folderObj.realmSet$syncDate(syncFolderEntity.date_updated_user);
                            folderObj.realmSet$uniqueUserName(userUniqueName);
                            folderObj.realmSet$onlyOffline(false);
                            folderObj.realmSet$needSync(false);
                            folderObj.setColor(syncFolderEntity.color);

                            folderObjs.add(folderObj);
                        }

                        // Saved in one batch, and only when the response held folders; a response
                        // whose folders were all skipped still calls it with an empty list.
                        folderObjDao.updateFoldersDownloadedFromServerI(folderObjs);
                    }
                    return true;
                })
                .map(aBoolean -> {

                    // Runs for every successful response, including one with no folders.
                    folderObjDao.invalidateUserAllFoldersIsMaybeInTrashStatusI();

                    return true;
                });
    }

    /**
     * Stores server tag names as synced tags, skipping empty names and names for which
     * checkIfTagRenamed returns true. A null or empty response leaves local tags untouched.
     */
    private static Observable<Boolean> downloadTags(Service context) {
        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                context.getString(R.string.sync_downloading_tags_metadata));

        TagObjDao tagObjDao = DaoProvider.getTagObjDao();
        return NimbusSDK.getApi()
                .getTags()
                .map(response -> {
                    if (response != null && response.size() > 0) {
                        List<TagObj> tagObjs = new ArrayList<>();
                        for (String tagName : response) {
                            if (StringUtils.isNotEmpty(tagName)) {
                                if (!tagObjDao.checkIfTagRenamed(tagName)) {
                                    TagObj tagObj = tagObjDao.create(tagName);
                                    tagObj.realmSet$needSync(false);
                                    tagObjs.add(tagObj);
                                }
                            }
                        }

                        // Called before the batch update, with true only when at least one name
                        // passed the filters; a response of only empty names calls it with false
                        // and stores nothing.
                        tagObjDao.eraseNoNeedSyncTagsI(tagObjs.size() > 0);

                        if (tagObjs.size() > 0) {
                            tagObjDao.updateTagsDownloadedFromServerI(tagObjs);
                        }
                    }
                    return true;
                });
    }

    /**
     * Applies server-side deletions. An item is deleted locally only when the local copy's
     * syncDate is older than the removal time, so a copy synced after the removal survives. Ids
     * are gathered into three lists, and each DAO delete runs once with its list, skipped when the
     * list is empty.
     */
    private static Observable<Boolean> downloadRemovedItems(Service context) {
        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                context.getString(R.string.sync_downloading_removed_items_metadata));

        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();

        return NimbusSDK.getApi()
                .getRemovedItems()
                .map(body -> {

                    // A missing or empty removedItems list ends the step with true and no deletes.
                    List<GetRemovedItemsResponse.Body.RemovedItem> removedItems = body.removedItems;
                    if (removedItems != null && removedItems.size() > 0) {
                        List<String> removedFolders = new ArrayList<>();
                        List<String> removedNotes = new ArrayList<>();
                        List<String> removedAttachements = new ArrayList<>();

                        for (GetRemovedItemsResponse.Body.RemovedItem removedItem : removedItems) {
                            String global_id = removedItem.global_id;
                            long time = removedItem.time;
                            String type = removedItem.type;
                            // An item typed note is checked against folders first and against
                            // notes only when no folder has that id. Types other than note and
                            // attachement are ignored.
                            if (type.equalsIgnoreCase(TYPE_NOTE)) {
                                // check for folder
                                if (folderObjDao.checkIfFolderExist(global_id)) {
                                    FolderObj folderObj = folderObjDao.get(global_id);

                                    // Local syncDate 500 and removal time 600 deletes the folder;
                                    // a syncDate of 600 or later keeps it.
                                    if (null != folderObj && folderObj.realmGet$syncDate() < time) {
                                        removedFolders.add(global_id);
                                    }

                                } else {
                                    // probably note
                                    NoteObj noteObj = noteObjDao.get(global_id);
                                    if (noteObj != null && noteObj.realmGet$syncDate() < time) {
                                        removedNotes.add(global_id);
                                    }
                                }
                            } else if (type.equalsIgnoreCase(TYPE_ATTACHEMENT)) {
                                AttachmentObj attachmentObj = attachmentObjDao.get(global_id);
                                // Same rule for attachments: only a local copy synced before the
                                // removal time is deleted.
                                if (null != attachmentObj && attachmentObj.realmGet$syncDate() < time) {
                                    removedAttachements.add(global_id);
                                }
                            }
                        }

                        if (removedFolders.size() > 0 || removedNotes.size() > 0 || removedAttachements.size() > 0) {
                            if (removedFolders.size() > 0) {
                                folderObjDao.deleteRemovedItemsDownloadedFromServerI(removedFolders);
                            }

                            if (removedNotes.size() > 0) {
                                noteObjDao.deleteRemovedItemsDownloadedFromServerI(removedNotes);
                            }

                            if (removedAttachements.size() > 0) {
                                attachmentObjDao.deleteRemovedItemsDownloadedFromServerI(removedAttachements);
                            }
                        }
                    }
                    return true;
                });
    }

    /**
     * Downloads one page of note headers (amount notes from offset start), stores those newer than
     * the local copy, brings their reminders in line, and emits the page's last_update_time. The
     * time is emitted even when the page was empty or every note was skipped.
     */
    private static Observable<Long> downloadStructureNotesPerStep(int start, int amount) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        TrashDao trashDao = DaoProvider.getTrashDao();

        return NimbusSDK.getApi()
                .getStructureNotes(start, amount)
                .map(body -> {

                    if (body.notes != null && body.notes.size() > 0) {

                        List<NoteObj> noteObjs = new ArrayList<>();
                        List<ReminderObj> reminderObjs = new ArrayList<>();
                        List<String> reminderObjsGlobalIdErase = new ArrayList<>();
                        // Read once per page so every stored header carries the current account
                        // name.
                        String userName = NimbusSDK.getAccountManager().getUniqueUserName();

                        for (StructureNote structureNote : body.notes) {
                            if (structureNote.date_updated_user == 0) {
                                // A zero date_updated_user is replaced with date_added_user, so
                                // dateUpdated below gets the added date: added 1000 and updated 0
                                // stores 1000.
                                structureNote.date_updated_user = structureNote.date_added_user;
                            }

                            NoteObj noteObj = noteObjDao.get(structureNote.global_id);
                            // Skipped when the local syncDate is at or after the server's
                            // date_updated (not date_updated_user); syncDate is set to that same
                            // value below.
                            if (noteObj != null && noteObj.realmGet$syncDate() >= structureNote.date_updated) {
                                continue;
                            }

                            // A fresh temp note is built for every non-skipped header, and its
                            // fields are all filled from the server entity before the batch
                            // update.
                            noteObj = noteObjDao.createTempTextNote(structureNote.parent_id, null);
                            noteObj.realmSet$role(structureNote.role);
                            noteObj.realmSet$globalId(structureNote.global_id);
                            noteObj.realmSet$parentId(structureNote.parent_id);
                            noteObj.realmSet$rootParentId(structureNote.root_parent_id);
                            noteObj.realmSet$dateAdded(structureNote.date_added_user);
                            noteObj.realmSet$dateUpdated(structureNote.date_updated_user);
                            noteObj.realmSet$syncDate(structureNote.date_updated);
                            noteObj.realmSet$type(structureNote.type);

                            noteObj.setLocation(structureNote.location_lat,
                                    structureNote.location_lng);
                            noteObj.setTitle(structureNote.title);
                            noteObj.realmSet$shortText(structureNote.text_short);
                            // The short text goes into both shortText and text, with isDownloaded
                            // false below; downloadNoteFromServer later stores the full text and
                            // sets isDownloaded true.
                            noteObj.setText(structureNote.text_short);
                            noteObj.setTodoCount(structureNote.todo_count.unchecked);
                            noteObj.setAttachmentsInListCount(structureNote.attachments_count.in_list);
                            noteObj.realmSet$isDownloaded(false);
                            noteObj.realmSet$needSync(false);
                            noteObj.realmSet$isEncrypted(structureNote.is_encrypted);
                            noteObj.realmSet$url(structureNote.url);

                            noteObj.realmSet$uniqueUserName(userName);
                            noteObj.realmSet$existOnServer(true);
                            noteObj.realmSet$isTemp(false);
                            noteObj.realmSet$isMoreThanLimit(false);
                            noteObj.realmSet$editnote(structureNote.editnote);
                            noteObj.realmSet$favorite(structureNote.favorite);
                            noteObj.setColor(structureNote.color);
                            noteObj.setTags(structureNote.tags);

                            // Taken from whether the parent id is in trash per TrashDao at
                            // download time, not from any server field.
                            noteObj.realmSet$isMaybeInTrash(trashDao.checkIfNoteInTrash(structureNote.parent_id));

                            ReminderObj reminderObj = null;
                            // A note with a reminder gets its stored reminder updated, or a new
                            // one created, with showed reset to false. A note without one has its
                            // id queued for deleteRemindersDownloadedFromServerI.
                            if (structureNote.reminder != null) {
                                reminderObj = reminderObjDao.get(structureNote.global_id);
                                if (reminderObj == null) {
                                    reminderObj = reminderObjDao.create(structureNote.global_id);
                                }
                                reminderObj.realmSet$date(structureNote.reminder.date);
                                reminderObj.realmSet$lat(structureNote.reminder.lat);
                                reminderObj.realmSet$lng(structureNote.reminder.lng);
                                reminderObj.realmSet$phone(structureNote.reminder.phone);
                                reminderObj.realmSet$interval(structureNote.reminder.interval);
                                reminderObj.realmSet$priority(structureNote.reminder.priority);
                                reminderObj.realmSet$remind_until(structureNote.reminder.remind_until);
                                // The label is computed from reminderObj itself, so it must stay
                                // after the setters above.
                                reminderObj.realmSet$label(ReminderLabelUtils.getReminderName(reminderObj));
                                reminderObj.realmSet$showed(false);

                                reminderObjs.add(reminderObj);
                            } else {
                                reminderObjsGlobalIdErase.add(structureNote.global_id);
                            }

                            // Gets null for a note without a reminder.
                            noteObj.setReminderLabel(reminderObj != null ? reminderObj.realmGet$label() : null);

                            noteObjs.add(noteObj);
                        }

                        // Reminder writes happen only when at least one note in the page was
                        // stored; the reminder lists are filled only alongside stored notes, so
                        // they are empty otherwise anyway.
                        if (noteObjs.size() > 0) {
                            noteObjDao.updateStructureNotesDownloadedFromServerI(noteObjs);
                            if (reminderObjs.size() > 0) {
                                reminderObjDao.updateRemindersDownloadedFromServerI(reminderObjs);
                            }
                            if (reminderObjsGlobalIdErase.size() > 0) {
                                reminderObjDao.deleteRemindersDownloadedFromServerI(reminderObjsGlobalIdErase);
                            }
                        }
                    }
                    // Emitted for every page; downloadAllStructureNotes keeps only the last
                    // emitted value.
                    return body.last_update_time;
                });
    }

    /**
     * getDownloadNotesTotalAmount emits page numbers 0 to n-1, each turned into a page request, or
     * a single -1 when the server has no notes. flatMap subscribes to each page without waiting
     * for the previous one, so lastElement keeps the last_update_time of whichever page emits
     * last. That value is saved in the account manager.
     */
    private static Observable<Boolean> downloadAllStructureNotes(Service context) {
        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                context.getString(R.string.sync_downloading_structure_notes));

        return getDownloadNotesTotalAmount().flatMap(stepNumber -> {
            if (stepNumber != -1) {
                // Page 2 with 50 per page starts at note 100.
                int startNoteNumber = stepNumber * downloadNoteCountPerStep;
                return downloadStructureNotesPerStep(startNoteNumber, downloadNoteCountPerStep);
            } else {
                // For -1 the stored time, already set from the count response in
                // getDownloadNotesTotalAmount, is emitted again, so the save below writes the same
                // value.
                return Observable.just(NimbusSDK.getAccountManager().getLastUpdateTime());
            }
        }).lastElement()
                .map(lastUpdateTimeLong -> {
                    NimbusSDK.getAccountManager().setLastUpdateTime(lastUpdateTimeLong);
                    return true;
                })
                .toObservable();
    }

    /**
     * Turns the server's total note count into page numbers by ceiling division. 120 notes at 50
     * per page gives 120/50 = 2 plus 1 for the remainder 20, so range(0, 3) emits 0, 1, 2; exactly
     * 100 gives 2 pages. A total of 0 emits the single value -1.
     */
    private static Observable<Integer> getDownloadNotesTotalAmount() {
        return NimbusSDK.getApi()
                .getNotesTotalAmount()
                .flatMap(body -> {
                    int totalAmount = body.totalAmount;
                    int stepCount = 0;
                    if (totalAmount != 0) {
                        stepCount = totalAmount / downloadNoteCountPerStep;
                        if (totalAmount % downloadNoteCountPerStep != 0) {
                            ++stepCount;
                        }
                    }

                    Observable<Integer> result = Observable.empty();
                    int rangeStart = -1;
                    int rangeCount = 1;

                    if (stepCount > 0) {
                        for (int i = 0; i < stepCount; i++) {
                            result = Observable.range(0, stepCount);
                        }
                    } else {
                        result = Observable.range(rangeStart, rangeCount);
                        // Stored here because with no pages no page response will carry a
                        // last_update_time.
                        NimbusSDK.getAccountManager().setLastUpdateTime(body.last_update_time);
                    }

                    return result;
                });
    }

    /**
     * Requests account info. headerSync only waits for it before uploading, and fullDownload runs
     * it last; neither reads the response.
     */
    private static Observable<UserInfoResponse.Body> userInfo(Service context) {
        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                context.getString(R.string.sync_downloading_user_metadata));

        return NimbusSDK.getApi().userInfo();
    }

    /**
     * Maps whatever the logout call emits to true, so success shows only as emissions and failure
     * only through onError.
     */
    public static Observable<Boolean> logout() {
        return NimbusSDK.getApi().logout()
                .map(aBoolean -> true);
    }

    /**
     * Runs synchronously when flatMap calls it. Every not-yet-downloaded attachment of already
     * downloaded notes is fetched in turn through AttachmentHubDownloader, and only non-null
     * results are saved. The loop finishes before the Observable is returned, which only signals
     * that it is done.
     */
    private static Observable<Boolean> fullAttachmentsInListDownloadForDownloadedNotes(Service context) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        List<AttachmentObj> attachmentObjs = attachmentObjDao.getNotDownloadedAttachmentFromDownloadedNotesForDownloadFromServer();
        for (AttachmentObj attachmentObj : attachmentObjs) {
            AttachmentObj downloaded = AttachmentHubDownloader.getInstance().download(true,
                    attachmentObj.realmGet$parentId(),
                    attachmentObj.realmGet$globalId());
            if (downloaded != null) {
                attachmentObjDao.updateAttachmentFromManualDownloadI(downloaded);
            }
        }
        return Observable.just(true);
    }

    /**
     * Downloads note bodies one per pass until none remain available. FULL_START is posted and
     * startCount read when the method is called. Each pass re-reads the remaining count, posts
     * progress, downloads one note, and throws AvailableNotesForDownloadException if any remain;
     * retryWhen turns that into a resubscription from Observable.just(context). Any other error
     * ends the loop and skips FULL_FINISH.
     */
    private static Observable<Boolean> fullNotesDownloadFromServer(Service context) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();

        Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.FULL_START));

        long startCount = noteObjDao.getAvailableNotesCountForDownloadFromServer();
        return Observable.just(context)
                .map((Function<Service, Long>) context1 -> {
                    long currentCount = noteObjDao.getAvailableNotesCountForDownloadFromServer();
                    // nothing to download at start counts as complete
                    int progress = startCount > 0 ? (int) (100 - 100 * currentCount / startCount) : 100;
                    Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.FULL_IN_PROGRESS, progress));
                    SyncServiceNotificationManager.INSTANCE.showNotification(context1,
                            context1.getString(R.string.sync_downloading_notes_progress, String.valueOf(currentCount), String.valueOf(startCount)));
                    return currentCount;
                })
                .flatMap(count -> {
                    // A count of 0 or a null id ends the loop with true without throwing, so
                    // retryWhen does not resubscribe.
                    if (count > 0) {
                        String globalId = noteObjDao.getAvailableNoteForDownloadFromServer();
                        if (globalId != null) {
                            return downloadNoteFromServer(globalId)
                                    .flatMap(success -> {
                                        // The count is read again after the download; if any note
                                        // is still available, the marker exception restarts the
                                        // chain at the progress step.
                                        if (noteObjDao.getAvailableNotesCountForDownloadFromServer() > 0) {
                                            throw new AvailableNotesForDownloadException();
                                        }
                                        return Observable.just(true);
                                    });
                        } else {
                            return Observable.just(true);
                        }
                    } else {
                        return Observable.just(true);
                    }
                })
                .retryWhen(throwableObservables -> throwableObservables
                        .flatMap(throwable -> {
                            if (throwable instanceof AvailableNotesForDownloadException) {
                                return Observable.just(context);
                            } else {
                                return Observable.error(throwable);
                            }
                        })).lastElement().toObservable()
                .map(aBoolean -> {
                    Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.FULL_FINISH));
                    return true;
                })
                ;
    }

    public static Observable<Boolean> downloadNoteFromServer(String globalId) {

        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        TrashDao trashDao = DaoProvider.getTrashDao();
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();

        String userName = NimbusSDK.getAccountManager().getUniqueUserName();
        boolean full_sync = !NimbusSDK.getAccountManager().getSyncTypeIsHeader();

        return NimbusSDK.getApi().getFullNotes(globalId)
                .flatMap(body -> Observable.fromIterable(body.notes))
                .map(syncNoteDownloadEntity -> {

                    TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();

                    // Entities without a global_id or parent_id are not stored, but the map still
                    // emits true for them.
                    if (syncNoteDownloadEntity != null &&
                            StringUtils.isNotEmpty(syncNoteDownloadEntity.global_id) &&
                            StringUtils.isNotEmpty(syncNoteDownloadEntity.parent_id)) {

                        NoteObj noteObj;
                        ReminderObj reminderObjNew = null;

                        if (syncNoteDownloadEntity.date_updated_user == 0) {
                            syncNoteDownloadEntity.date_updated_user = syncNoteDownloadEntity.date_added_user;
                        }

                        List<TodoObj> todoObjs = new ArrayList<>();
                        List<AttachmentObj> attachmentObjs = new ArrayList<>();
                        long activeTodoCount = 0;

                        // An existing note is updated in place; only a missing one is created, and
                        // then only its global id and role are set here, since every other field
                        // is assigned below for both cases.
                        noteObj = noteObjDao.get(syncNoteDownloadEntity.global_id);
                        if (noteObj == null) {
                            noteObj = noteObjDao.createTempTextNote(syncNoteDownloadEntity.parent_id, null);

                            noteObj.realmSet$globalId(syncNoteDownloadEntity.global_id);
                            noteObj.realmSet$role(syncNoteDownloadEntity.role);
                        }


                        // Attachment files are fetched first, under the requested globalId rather
                        // than the entity's id; the returned list is saved further down.
                        if (syncNoteDownloadEntity.attachements != null && syncNoteDownloadEntity.attachements.size() > 0) {
                            attachmentObjs = AttachmentHubDownloader.getInstance().download(full_sync,
                                    globalId,
                                    syncNoteDownloadEntity.attachements);
                        }

                        if (syncNoteDownloadEntity.todo != null && syncNoteDownloadEntity.todo.size() > 0) {
                            for (SyncTodoEntity syncTodoEntity : syncNoteDownloadEntity.todo) {
                                TodoObj todo = todoObjDao.create(syncNoteDownloadEntity.global_id);

                                todo.realmSet$label(syncTodoEntity.label);
                                todo.realmSet$checked(syncTodoEntity.checked);
                                todo.realmSet$dateAdded(syncTodoEntity.date);
                                todo.realmSet$globalId(syncTodoEntity.global_id);

                                todoObjs.add(todo);

                                if (!syncTodoEntity.checked) {
                                    activeTodoCount++;
                                }
                            }
                        }

                        // reminderObjNew stays null when the entity has no reminder, and that null
                        // is passed to updateReminderDownloadedFromServerI below.
                        if (syncNoteDownloadEntity.reminder != null) {
                            ReminderObj reminderObj = reminderObjDao.get(syncNoteDownloadEntity.global_id);
                            reminderObjNew = reminderObj;

                            if (reminderObj == null) {
                                reminderObj = reminderObjDao.create(syncNoteDownloadEntity.global_id);
                                reminderObjNew = reminderObj;
                            }
                            reminderObj.realmSet$date(syncNoteDownloadEntity.reminder.date);
                            reminderObj.realmSet$phone(syncNoteDownloadEntity.reminder.phone);
                            reminderObj.realmSet$lat(syncNoteDownloadEntity.reminder.lat);
                            reminderObj.realmSet$lng(syncNoteDownloadEntity.reminder.lng);
                            reminderObj.realmSet$priority(syncNoteDownloadEntity.reminder.priority);
                            reminderObj.realmSet$interval(syncNoteDownloadEntity.reminder.interval);
                            reminderObj.realmSet$label(ReminderLabelUtils.getReminderName(reminderObj));
                            reminderObj.realmSet$remind_until(syncNoteDownloadEntity.reminder.remind_until);
                            reminderObj.realmSet$showed(false);

                            noteObj.setReminderLabel(reminderObj.realmGet$label());
                        }

                        noteObj.realmSet$index(0);
                        noteObj.realmSet$dateAdded(syncNoteDownloadEntity.date_added_user);
                        noteObj.setTags(syncNoteDownloadEntity.tags);
                        noteObj.realmSet$dateUpdated(syncNoteDownloadEntity.date_updated_user);
                        // syncDate takes the server's date_updated, the same field the header
                        // download compares against.
                        noteObj.realmSet$syncDate(syncNoteDownloadEntity.date_updated);
                        noteObj.realmSet$rootParentId(syncNoteDownloadEntity.root_parent_id);
                        noteObj.realmSet$type(syncNoteDownloadEntity.type);
                        noteObj.setTitle(syncNoteDownloadEntity.title);
                        noteObj.realmSet$shortText(syncNoteDownloadEntity.text_short);

                        noteObj.setLocation(syncNoteDownloadEntity.location_lat,
                                syncNoteDownloadEntity.location_lng);
                        noteObj.realmSet$uniqueUserName(userName);
                        noteObj.realmSet$isDownloaded(true);
                        noteObj.realmSet$needSync(false);
                        noteObj.realmSet$isMoreThanLimit(false);
                        noteObj.realmSet$existOnServer(true);
                        noteObj.realmSet$isTemp(false);

                        noteObj.realmSet$url(syncNoteDownloadEntity.url);
                        noteObj.realmSet$editnote(syncNoteDownloadEntity.editnote);
                        noteObj.realmSet$favorite(syncNoteDownloadEntity.favorite);
                        noteObj.realmSet$isEncrypted(syncNoteDownloadEntity.is_encrypted);
                        noteObj.setColor(syncNoteDownloadEntity.color);

                        noteObj.realmSet$isMaybeInTrash(trashDao.checkIfNoteInTrash(syncNoteDownloadEntity.parent_id));
                        // The full text replaces the short text that the header download stored in
                        // text.
                        noteObj.setText(syncNoteDownloadEntity.text);

                        noteObj.setReminderLabel(reminderObjNew != null ? reminderObjNew.realmGet$label() : null);
                        noteObj.setTodoCount(activeTodoCount);

                        // firstImage is set only when the note has none yet, from the first
                        // non-null attachment whose inList is 0; an existing firstImage is kept.
                        if (attachmentObjs != null && attachmentObjs.size() > 0) {
                            for (AttachmentObj attachment : attachmentObjs) {
                                if (attachment != null && noteObj.realmGet$firstImage() == null && attachment.realmGet$inList() == 0) {
                                    noteObj.realmSet$firstImage(attachment.getLocalPathWithFile());
                                    break;
                                }
                            }
                        }

                        reminderObjDao.updateReminderDownloadedFromServerI(syncNoteDownloadEntity.global_id, reminderObjNew);
                        todoObjDao.updateNoteTodosDownloadedFromServerI(todoObjs);
                        attachmentObjDao.updateAttachmentsDownloadedFromServerI(attachmentObjs);

                        noteObj.setAttachmentsInListCount(attachmentObjDao.getNoteAttachmentsInListCount(globalId));

                        // Saved last, after every field and count above is set.
                        noteObjDao.updateFullNoteDownloadedFromServerI(noteObj);
                    }
                    return true;
                });
    }

    /**
     * Sends erased items and changed header notes first, then new or changed folders and tags, as
     * two separate update requests.
     */
    private static Observable<Boolean> fastUpload(Service context) {
        return uploadErasedFromTrashItems(context)
                .flatMap(success -> uploadUpdatedFoldersAndTags(context));
    }

    /**
     * Collects everything erased locally, plus changed header notes, and sends them in one
     * updateNotes request. The callAfter DAO follow-ups run only after the server answers. When
     * all five lists are empty, no request is made and true is emitted.
     */
    private static Observable<Boolean> uploadErasedFromTrashItems(Service context) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        TagObjDao tagObjDao = DaoProvider.getTagObjDao();

        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                context.getString(R.string.sync_uploading_removed_items));

        // These queries run when the method is called, before subscription.
        List<String> removedFolders = folderObjDao.getErasedFromTrashFoldersForUploadOnServer();
        List<String> removedNotes = noteObjDao.getErasedFromTrashNotesForUploadOnServer();
        List<String> removedAttachments = attachmentObjDao.getErasedAttachmentsForUploadOnServer();
        List<String> removedTags = tagObjDao.getErasedTagsForUploadOnServer();
        List<AbstractNote> headerNotes = noteObjDao.getUpdatedHeaderNotesForUploadOnServer();

        if (removedFolders.size() > 0 || removedNotes.size() > 0 || removedAttachments.size() > 0 || removedTags.size() > 0 || headerNotes.size() > 0) {
            NotesUpdateRequest.Body requestBody = new NotesUpdateRequest.Body();
            requestBody.removeFolders(removedFolders);
            requestBody.removeNotes(removedNotes);
            requestBody.removeAttachements(removedAttachments);
            requestBody.removeTags(removedTags);
            requestBody.storeNotes(headerNotes);

            return NimbusSDK.getApi().updateNotes(requestBody)
                    .map(notesUpdateResponseBody -> {

                        // The response body is not read; a successful answer alone triggers the
                        // local follow-ups.
                        folderObjDao.callAfterUploadErasedFromTrashFoldersOnServerI();
                        noteObjDao.callAfterUploadErasedFromTrashNotesOnServerI();
                        noteObjDao.callAfterUploadUpdatedHeaderNotesOnServerI();
                        attachmentObjDao.callAfterUploadErasedAttachmentsOnServerI();
                        tagObjDao.callAfterUploadErasedTagsOnServerI();

                        return true;
                    });
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Uploads changed folders, renamed tags and new tags in one request, and runs the DAO
     * follow-ups only after a successful response. With nothing to send it emits true without a
     * request.
     */
    private static Observable<Boolean> uploadUpdatedFoldersAndTags(Service context) {
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
        TagObjDao tagObjDao = DaoProvider.getTagObjDao();

        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                context.getString(R.string.sync_uploading_new_folders_and_tags));

        List<AbstractNote> folderEntities = folderObjDao.getUpdatedFoldersForUploadOnServer();
        List<NotesUpdateRequest.Body.RenameTag> renameTagEntities = tagObjDao.getRenamedTagsForUploadOnServer();
        List<String> storeTagsEntities = tagObjDao.getUpdatedTagsForUploadOnServer();

        if (folderEntities.size() > 0 || renameTagEntities.size() > 0 || storeTagsEntities.size() > 0) {
            NotesUpdateRequest.Body requestBody = new NotesUpdateRequest.Body();
            requestBody.storeFolders(folderEntities);
            requestBody.setRenameTags(renameTagEntities);
            requestBody.storeTags(storeTagsEntities);

            return NimbusSDK.getApi().updateNotes(requestBody)
                    .map(notesUpdateResponseBody -> {

                        folderObjDao.callAfterUploadExistFoldersOnServerI();
                        tagObjDao.callAfterUploadStoreTagsI();
                        tagObjDao.callAfterUploadRenamedTagsI();

                        return true;
                    });
        } else {
            return Observable.just(true);
        }
    }

    /**
     * Uploads changed full notes one per pass, each after its attachments are pre-uploaded. After
     * each note, if more are pending, NeedUploadNoteException makes retryWhen resubscribe to
     * ObservableCompat.get() for the next pass. The result is false when the last note was sent or
     * none were pending, and true when the count was positive but no note was returned.
     */
    private static Observable<Boolean> uploadUpdatedFullNotesOnServer(Service context) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        ReminderObjDao reminderObjDao = DaoProvider.getReminderObjDao();
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();

        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                context.getString(R.string.sync_uploading_notes));

        return ObservableCompat.get()
                .flatMap(useless -> {
                    // Re-read on every resubscription, so the notification shows the remaining
                    // number, for example 3, then 2, then 1.
                    long count = noteObjDao.getUpdatedFullNotesCountForUploadOnServer();
                    if (count > 0) {
                        TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();

                        SyncServiceNotificationManager.INSTANCE.showNotification(context,
                                context.getString(R.string.uploading_notes_count, String.valueOf(count)));

                        NoteObj noteObj = noteObjDao.getUpdatedNoteForUploadOnServer();
                        if (noteObj != null) {
                            String globalId = noteObj.realmGet$globalId();
                            // не проходит по квоте трафика в рамках аккаунта
                            if (!noteObjDao.checkIfNoteCanBePassedInAvailableTrafficQuotaForUploadOnServer(globalId)) {
                                // This is not NeedUploadNoteException, so retryWhen passes it on
                                // and the whole upload pass ends with this error; later notes are
                                // not sent.
                                throw new NoteIsMoreThanLimitException(NoteIsMoreThanLimitException.TYPE.QUOTA, globalId);
                            }

                            // Attachments are pre-uploaded before the note entity is built, so
                            // their temp names are saved before the entity is read. An oversize
                            // attachment throws NoteIsMoreThanLimitException and ends the pass the
                            // same way.
                            return uploadUpdatedAttachmentsOnServer(globalId)
                                    .flatMap(downloadedFileEntities -> {

                                        SyncFullNoteUpdateEntity syncFullNoteUpdateEntity = noteObjDao.getSyncNoteEntity(globalId);
                                        syncFullNoteUpdateEntity.setReminder(reminderObjDao.getSyncReminderEntity(globalId));

                                        List<SyncTodoEntity> todo = todoObjDao.getSyncTodoEntityList(globalId);
                                        syncFullNoteUpdateEntity.todo = todo.isEmpty() ? null : todo;

                                        List<AbstractAttachment> renameAttachemnts = attachmentObjDao.getRenamedAttachmentsForUploadOnServer(globalId);

                                        syncFullNoteUpdateEntity.setAttachments(downloadedFileEntities);
                                        syncFullNoteUpdateEntity.setAttachments(renameAttachemnts);

                                        List<AbstractNote> notes = new ArrayList<>();
                                        notes.add(syncFullNoteUpdateEntity);

                                        NotesUpdateRequest.Body requestBody = new NotesUpdateRequest.Body();
                                        requestBody.storeNotes(notes);

                                        return NimbusSDK.getApi().updateNotes(requestBody)
                                                .flatMap(notesUpdateResponseBody -> {

                                                    // The server's last_update_time is passed to the
                                                    // follow-ups for this note and its attachments.
                                                    long lastUpdateTime = notesUpdateResponseBody.last_update_time;

                                                    noteObjDao.callAfterUploadFullSyncI(globalId, lastUpdateTime);
                                                    attachmentObjDao.callAfterUploadFullSyncI(globalId, lastUpdateTime);
                                                    attachmentObjDao.callAfterUploadRenamedAttachmentsI(globalId);

                                                    // With notes still pending, the marker exception
                                                    // makes retryWhen resubscribe and repeat the whole
                                                    // step for the next note.
                                                    if (noteObjDao.getUpdatedFullNotesCountForUploadOnServer() != 0) {
                                                        throw new NeedUploadNoteException();
                                                    } else {
                                                        return Observable.just(false);
                                                    }
                                                });
                                    });
                        } else {
                            return Observable.just(true);
                        }
                    } else {
                        return Observable.just(false);
                    }
                }).retryWhen(throwableObservables -> throwableObservables
                        .flatMap(new Function<Throwable, ObservableSource<Service>>() {
                            @Override
                            public ObservableSource<Service> apply(Throwable throwable) throws Exception {
                                if (throwable instanceof NeedUploadNoteException) {
                                    return Observable.just(context);
                                } else {
                                    return Observable.error(throwable);
                                }
                            }
                        }))
                .lastElement()
                .toObservable()
                ;
    }

    /**
     * Pre-uploads each pending attachment of the note in turn. Each temp name returned is saved on
     * the object and in storage, and the attachment is converted to a sync entity. Results are
     * collected into one list, empty when nothing is pending. An attachment over the size limit
     * throws NoteIsMoreThanLimitException carrying the note id, and the whole list fails.
     */
    private static Observable<List<AbstractAttachment>> uploadUpdatedAttachmentsOnServer(String globalId) {
        AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao();
        List<AttachmentObj> attachmentObjs = attachmentObjDao.getNoteAttachmentForUploadOnServer(globalId);
        return Observable.fromIterable(attachmentObjs)
                .map((Function<AttachmentObj, AbstractAttachment>) attachmentObj -> {
                    if (attachmentObjDao.checkIfAttachmentNotMoreThanLimitAttachmentSize(attachmentObj.realmGet$globalId())) {
                        return NimbusSDK.getApi()
                                .filesPreupload(attachmentObj.getLocalPath(), attachmentObj.realmGet$extension())
                                .map(s -> {
                                    attachmentObj.realmSet$tempName(s);

                                    attachmentObjDao.updateTempNameAfterUploadOnServerI(attachmentObj.realmGet$globalId(), s);

                                    return attachmentObjDao.convertToSyncAttachmentEntity(attachmentObj);
                                }).blockingLast();
                    } else {
                        throw new NoteIsMoreThanLimitException(NoteIsMoreThanLimitException.TYPE.ATTACHMENT, attachmentObj.realmGet$parentId());
                    }
                })
                .toList()
                .toObservable()
                ;
    }

    private static Observable<Boolean> fullUpload(Service context) {
        return uploadUpdatedFullNotesOnServer(context);
    }

    /**
     * Runs headerSync first, then attachments of notes already downloaded, then the remaining note
     * bodies, then userInfo; the chain emits true at the end.
     */
    private static Observable<Boolean> fullDownload(Service context) {
        return headerSync(context)
                .flatMap(success -> fullAttachmentsInListDownloadForDownloadedNotes(context))
                .flatMap(success -> fullNotesDownloadFromServer(context))
                .flatMap(success -> userInfo(context))
                .map(aBoolean -> true);
    }

    /**
     * Turns a server search response into a flat list of one note item per distinct global id,
     * each followed by an item for each text attachment matched in that note. Matches and excerpts
     * are copied when present and not blank. Annotation excerpts come from a second, blocking
     * request. Note order follows the HashSet, not the server, and a zero totalAmount returns an
     * empty list.
     */
    public static Observable<List<SearchItem>> notesSearch(@NonNull String query) {
        return NimbusSDK.getApi()
                .notesSearch(query)
                .map(notesSearchResponse -> {
                    List<SearchItem> searchItems = new ArrayList<>();

                    if (notesSearchResponse.body.totalAmount > 0) {
                        NotesSearchResponse.Body.Annotation[] annotations = notesSearchResponse.body.annotations;
                        Map<String, String> excerpts = notesSearchResponse.body.excerpts;
                        Map<String, String[]> matches = notesSearchResponse.body.matches;
                        // A HashSet drops duplicate ids, so each note appears once.
                        Set<String> globalIds = new HashSet<>();

                        if (notesSearchResponse.body.global_ids != null && notesSearchResponse.body.global_ids.length > 0) {
                            globalIds.addAll(Arrays.asList(notesSearchResponse.body.global_ids));
                        }

                        boolean hasAnnotations = annotations != null && annotations.length > 0;
                        boolean hasExcerpts = excerpts != null && !excerpts.isEmpty();
                        boolean hasMatches = matches != null && !matches.isEmpty();

                        List<SearchAttachment> annotationAttachments = new ArrayList<>();

                        // Called only when annotations exist, since it makes a blocking server
                        // request.
                        if (hasAnnotations) {
                            annotationAttachments = getAnnotationAttachmentsInfo(query, annotations);
                        }

                        for (String globalId : globalIds) {
                            SearchItem exNote = SearchItem.newExtendedNote(globalId);
                            searchItems.add(exNote);
                            if (hasMatches && matches.containsKey(globalId)) {
                                String[] m = matches.get(globalId);
                                if (m != null && m.length > 0) {
                                    exNote.matches = m;
                                }
                            }

                            if (hasExcerpts && excerpts.containsKey(globalId)) {
                                String excerpt = excerpts.get(globalId);
                                if (excerpt != null && excerpt.trim().length() > 0) {
                                    exNote.excerpt = excerpt;
                                }
                            }

                            // For each annotation on this note, a text attachment becomes its own
                            // item and is added to the note's list with false. Any other type is
                            // added with true, and the first such id is kept as
                            // ocrAttachmentGlobalId.
                            if (annotationAttachments.size() > 0) {
                                SearchItem exAttachment = null;
                                for (SearchAttachment searchAttachment : annotationAttachments) {
                                    if (searchAttachment.getAttachementParentId().equals(globalId)) {
                                        if ("text".equals(searchAttachment.getType())) {
                                            exAttachment = SearchItem.newExtendedAttachment(searchAttachment.getAttachementParentId(), searchAttachment.getAttachmentGlobalId());
                                            exAttachment.type = searchAttachment.getType();
                                            exAttachment.displayName = searchAttachment.attachment.display_name;
                                            exAttachment.excerpt = searchAttachment.excerpt;
                                            searchItems.add(exAttachment);
                                            exNote.attachments.add(new SearchItem.Attachment(searchAttachment.getAttachmentGlobalId(), searchAttachment.getAttachementParentId(), false));
                                        } else {
                                            if (exNote.ocrAttachmentGlobalId == null) {
                                                exNote.ocrAttachmentGlobalId = searchAttachment.getAttachmentGlobalId();
                                            }
                                            exNote.attachments.add(new SearchItem.Attachment(searchAttachment.getAttachmentGlobalId(), searchAttachment.getAttachementParentId(), true));
                                        }
                                    }
                                }

                                // exAttachment ends up as the last text attachment item built for
                                // this note, so only that item has hasTextAttachments cleared,
                                // while the note is marked extendable.
                                if (exAttachment != null) {
                                    exNote.canExtended = true;
                                    exNote.hasTextAttachments = true;
                                    exAttachment.hasTextAttachments = false;
                                }
                            }
                        }
                    }

                    return searchItems;
                });
    }

    /**
     * Fetches excerpts for every annotated attachment in one request and blocks until it answers.
     * Each excerpt item is then paired with each annotation on the same attachment, so two
     * annotations on one attachment give two SearchAttachment entries.
     */
    @NonNull
    private static List<SearchAttachment> getAnnotationAttachmentsInfo(@NonNull String query, NotesSearchResponse.Body.Annotation[] annotations) {
        List<String> attachementGlobalIds = Observable.fromArray(annotations)
                .map(annotation -> annotation.attachmentGlobalId).toList().blockingGet();

        return (List<SearchAttachment>)
                NimbusSDK.getApi()
                        .notesGetAnnotationsExcerpts(query, attachementGlobalIds)
                        .map(getAnnotationsExcerptsResponse -> {
                            List<SearchAttachment> attachments = new ArrayList<>();

                            for (NotesGetAnnotationsExcerptsResponse.Body.AnnotationExcerptItem item :
                                    getAnnotationsExcerptsResponse.body.items) {
                                String atGlGid = item.attachment.global_id;
                                for (NotesSearchResponse.Body.Annotation annotation : annotations) {
                                    if (annotation.attachmentGlobalId.equals(atGlGid)) {
                                        attachments.add(new SearchAttachment(item.excerpt, annotation.type, annotation.noteGlobalId, item.attachment));
                                    }
                                }

                            }

                            return attachments;
                        }).blockingLast();
    }

    /**
     * Pairs a server excerpt with the annotation's type and note id; getAttachementParentId
     * returns that note id, not a value from the attachment entity.
     */
    private static class SearchAttachment {
        private String excerpt;
        private String type;
        private String noteGlobalId;
        private SyncAttachmentEntity attachment;

        public SearchAttachment(String excerpt, @NonNull String type, @NonNull String noteGlobalId, @NonNull SyncAttachmentEntity attachmentEntity) {
            this.excerpt = excerpt;
            this.type = type;
            this.noteGlobalId = noteGlobalId;
            this.attachment = attachmentEntity;
        }

        public String getAttachmentGlobalId() {
            return attachment.global_id;
        }

        public String getAttachementParentId() {
            return this.noteGlobalId;
        }

        public String getType() {
            return type;
        }

        public String getExcerpt() {
            return excerpt;
        }
    }

    /**
     * Fetches annotations only for attachments flagged isOcr, and turns each detected word that
     * matches the query into a highlight box. list is created once per call and shared, so every
     * emitted value is the same list, growing as each annotation arrives; the last emission holds
     * all hits.
     */
    public static Observable<List<SearchItem.Attachment>> fillAttachmentAnnotations(@NonNull String query, @NonNull List<SearchItem.Attachment> attachments) {
        List<SearchItem.Attachment> list = new ArrayList<>();
        return Observable.fromIterable(attachments)
                .filter(attachment -> attachment.isOcr)
                .flatMap(attachment -> NimbusSDK.getApi()
                        .getAttachmentAnnotation(attachment))
                .map(notesGetAnnotationResponse -> {

                    for (Annotation.TextDetailedElement detailed : notesGetAnnotationResponse.body.annotation.textDetailed) {
                        // Words shorter than three characters never match. Only the word is
                        // lowercased and query is used as given, so the word Invoice with query
                        // invoice total matches on inv.
                        if (detailed.description.length() >= 3 && query.contains(detailed.description
                                .toLowerCase()
                                .substring(0, 3))
                                ) {
                            SearchItem.Attachment attachment = new SearchItem.Attachment(notesGetAnnotationResponse.attachment.attachmentGlobalId, notesGetAnnotationResponse.attachment.noteGlobalId, true);
                            attachment.type = "ocr";
                            attachment.word = detailed.description;
                            // Each corner is pushed 2 units outward: poly[0] at (10, 20) gives
                            // leftTop (8, 18), and poly[2] at (50, 30) gives rigthBottom (52, 32).
                            // poly must hold at least four points.
                            attachment.leftTop = new SearchItem.Attachment.Poly(
                                    detailed.poly[0].x - 2,
                                    detailed.poly[0].y - 2);
                            attachment.rightTop = new SearchItem.Attachment.Poly(
                                    detailed.poly[1].x + 2,
                                    detailed.poly[1].y - 2);
                            attachment.rigthBottom = new SearchItem.Attachment.Poly(
                                    detailed.poly[2].x + 2,
                                    detailed.poly[2].y + 2);
                            attachment.leftBottom = new SearchItem.Attachment.Poly(
                                    detailed.poly[3].x - 2,
                                    detailed.poly[3].y + 2);

                            list.add(attachment);
                        }
                    }

                    return list;
                });
    }

    /**
     * Returns only the text field of the annotation response for one attachment.
     */
    public static Observable<String> getAttachmentAnnotation(@NonNull String globalId) {
        API api = NimbusSDK.getApi();
        return api.getAttachmentAnnotation(globalId).map(notesGetAnnotationResponse -> notesGetAnnotationResponse.text);
    }
}
