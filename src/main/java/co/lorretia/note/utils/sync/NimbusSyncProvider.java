/*
 * Keeps the local note database and the remote note service in step through RxJava streams built
 * from static steps. A header pass per workspace downloads folders, encryption keys, tags, removed
 * items and the note structure, then uploads pending keys, deletions, folders, tags and notes; a
 * full pass adds downloads of attachments and of note bodies. Conflicts are settled by comparing
 * per-field server update times with the times and sync dates stored on each local object. Steps
 * are chained with concatArray, so each starts only after the previous one completes and the first
 * error skips the rest. Three static volatile flags are shared between the steps and with callers.
 */
package co.lorretia.note.utils.sync;

import android.app.Service;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.nimbusnote.db.dao.KeyObjDao;
import co.lorretia.nimbusnote.db.dao.TagObjDaoImpl;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.db.table.OrganizationObj;
import co.lorretia.note.db.tables.TagObj;
import co.lorretia.nimbusnote.db.table.Version;
import co.lorretia.nimbusnote.db.table.WorkSpaceObj;
import co.lorretia.nimbusnote.exceptions.NoteContentIsEmptyException;
import co.lorretia.nimbusnote.extensions.FileExtKt;
import co.lorretia.nimbusnote.fragment.collaborate.managers.ContentManager;
import co.lorretia.nimbusnote.fragment.collaborate.managers.TokenManager;
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachDownloader;
import co.lorretia.nimbusnote.fragment.collaborate.utils.rx_engine.RxAttachUploader;
import co.lorretia.nimbusnote.notification.SyncServiceNotificationManager;
import co.lorretia.nimbusnote.utils.comparators.NoteStructureComparator;
import co.lorretia.nimbusnote.utils.rx_picker.RxDownloadFile;
import co.lorretia.note.app.App;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.AttachmentObjDao;
import co.lorretia.note.db.dao.DaoGetRequest;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.dao.NoteObjDao;
import co.lorretia.note.db.dao.ReminderObjDao;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.AttachmentObj;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.exception.AvailableNotesForDownloadException;
import co.lorretia.note.exception.QuotaLimitException;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.SortUtil;
import co.lorretia.note.utils.event_bus.SyncStatusChangedEvent;
import co.lorretia.note.utils.event_bus.WorkSpaceRefreshEvent;
import co.lorretia.note.utils.reminders.ReminderLabelUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.norrero.colabotareeditor.ICollaborateEditor;
import com.norrero.colabotareeditor.sync.CollaborateSyncService;
import com.google.gson.JsonObject;
import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.beans.enums.Privilege;
import com.norneno.nimbussdk.net.beans.enums.WorkSpaceReason;
import com.norneno.nimbussdk.net.exception.NoNeedDownloadSyncException;
import com.norneno.nimbussdk.net.exception.NoNeedUploadSyncException;
import com.norneno.nimbussdk.net.exception.NoteNotFoundException;
import com.norneno.nimbussdk.net.exception.NotesCountLimitException;
import com.norneno.nimbussdk.net.exception.OsrFailException;
import com.norneno.nimbussdk.net.exception.OsrTextNotFoundException;
import com.norneno.nimbussdk.net.exception.common.NimbusError;
import com.norneno.nimbussdk.net.exception.common.NimbusErrorHandler;
import com.norneno.nimbussdk.net.exception.common.NimbusException;
import com.norneno.nimbussdk.net.exception.common.NimbusInternalException;
import com.norneno.nimbussdk.net.exception.workspace.CurrentWorkSpaceSuspendError;
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacePermissionError;
import com.norneno.nimbussdk.net.exception.workspace.WorkSpacesAccessError;
import com.norneno.nimbussdk.net.request.NotesUpdateRequest;
import com.norneno.nimbussdk.net.response.GetRemovedItemsResponse;
import com.norneno.nimbussdk.net.response.NotesSearchResponse;
import com.norneno.nimbussdk.net.response.NotesUpdateResponse;
import com.norneno.nimbussdk.net.response.entities.AbstractAttachment;
import com.norneno.nimbussdk.net.response.entities.AbstractNote;
import com.norneno.nimbussdk.net.response.entities.Annotation;
import com.norneno.nimbussdk.net.response.entities.EncryptionKey;
import com.norneno.nimbussdk.net.response.entities.FieldsUpdate;
import com.norneno.nimbussdk.net.response.entities.NotesGetAnnotationsExcerptsResponse;
import com.norneno.nimbussdk.net.response.entities.OrganizationEntity;
import com.norneno.nimbussdk.net.response.entities.SearchItem;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;
import com.norneno.nimbussdk.net.response.entities.SyncFolderEntity;
import com.norneno.nimbussdk.net.response.entities.SyncFullNoteUploadEntity;
import com.norneno.nimbussdk.net.response.entities.SyncNoteDownloadEntity;
import com.norneno.nimbussdk.net.response.entities.SyncNoteFullDownloadEntity;
import com.norneno.nimbussdk.net.response.entities.SyncReminderEntity;
import com.norneno.nimbussdk.net.response.entities.SyncTodoEntity;
import com.norneno.nimbussdk.net.response.entities.UpdatedWorkSpace;
import com.norneno.nimbussdk.net.response.entities.search.ServerSearchResultNote;
import com.norneno.nimbussdk.net.response.entities.search.ServerSearchResultNoteAttachment;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import kotlin.Triple;

import org.json.JSONObject;

/**
 * All members are static and the class keeps no instance state. Callers use its methods as
 * factories of streams that do their work when subscribed, except where a method reads the
 * database as soon as it is called, as noted below.
 */
public class NimbusSyncProvider {

    /**
     * Matched case-insensitively against the type of each server removal record in
     * downloadRemovedItems; a record of any other type is ignored there.
     */
    private static final String TYPE_NOTE = "note";
    private static final String TYPE_ATTACHEMENT = "attachement";

    /**
     * Set true in downloadNotesStructure once the structure request completes, and set false in
     * its final step after every note has been saved; nothing in this class reads it.
     */
    public static volatile boolean isSavingNotes = false;

    /**
     * Cleared after an attachments quota event is posted, so later calls of uploadNotes and
     * uploadNote do not post that event again; no method here sets it back to true.
     */
    public static volatile boolean needShowAttacmentsQuotaSizeError = true;
    /**
     * Cleared when a no-space download error is first reported and set true again on any download
     * progress, so a run of consecutive no-space failures produces one report until some download
     * advances.
     */
    public static volatile boolean needShowNowAvailableSpaceError = true;

    /**
     * Bridge to the hosting Android service, used for the sync notification and for localized
     * strings. Most steps call getString on it without a null check, so headerSync, fullSync and
     * quickSync need a non-null instance; the single-note paths in this class pass null, and the
     * steps they reach guard against it.
     */
    public interface INimbusSyncService {
        Service instance();

        String getString(int resId);

        /**
         * Formats a resource string with positional arguments; downloadNotes, for instance, passes
         * the remaining and the total note counts as two strings.
         */
        String getString(int resId, String... vars);
    }

    /////////////////////////////////// Header sync ///////////////////////////////////////////////
    public static Completable headerSync(INimbusSyncService service) {
        // The user name is read once, when the stream is assembled, and reused for every workspace
        // in this run.
        String username = NimbusSDK.getAccountManager().getUniqueUserName();

        // flatMapCompletable subscribes to the per-workspace syncs as the list arrives rather than
        // one after another, so their network calls may interleave; the returned Completable ends
        // when all of them end or when the first error passes the guard below.
        return downloadWorkSpaces(username, service)
                .flatMapCompletable(workSpaces -> Observable.fromIterable(workSpaces)
                        .flatMapCompletable(workSpace -> headerSync(service, workSpace, username)));
    }

    /**
     * Runs the header steps for one workspace in a set order: all downloads, then user info, then
     * fastUpload before fullUpload, then the feature-trial request. Because concatArray stops at
     * the first error, a failed download also prevents every upload for this workspace in this
     * pass.
     */
    private static Completable headerSync(INimbusSyncService service, IWorkSpace workSpace, String username) {
        return Completable.concatArray(
                downloadFolders(service, workSpace.getGlobalId()),
                downloadAllEncryptionKeys(workSpace.getGlobalId()),
                downloadTags(service, workSpace.getGlobalId()),
                downloadRemovedItems(service, workSpace.getGlobalId()),
                downloadNotesStructure(service, workSpace.getGlobalId()),
                updateUserInfo(service),
                fastUpload(service, workSpace, username),
                fullUpload(service, workSpace, username),
                getBusinessCardFeatureTrialsInfo(service)
        )
                .onErrorResumeNext(err -> {
                    // A failure is passed on only when this workspace is the account's current
                    // one; errors in any other workspace are swallowed so the remaining workspaces
                    // still sync. For example, with current workspace A, a failure while syncing B
                    // completes normally, while a failure in A fails the whole header sync.
                    String currentId = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();
                    if (currentId.equals(workSpace.getGlobalId())) {
                        return Completable.error(err);
                    }
                    return Completable.complete();
                });
    }

    /**
     * Uploads the local changes of the current workspace only (no download), between a
     * HEADER_START and a HEADER_FINISH status.
     */
    public static Observable<Boolean> quickSync(INimbusSyncService service) {
        // defer postpones the current-workspace lookup and the status event to subscription time,
        // so each subscription sees the workspace selected at that moment. With no current
        // workspace it completes at once without posting any status and still emits true.
        return Completable.defer(() -> {
            IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
            if (workSpace == null) {
                return Completable.complete();
            }
            String username = NimbusSDK.getAccountManager().getUniqueUserName();
            Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.HEADER_START));
            // The finish event is posted only on success; when an upload fails, subscribers see
            // HEADER_START with no matching HEADER_FINISH, and the returned Observable errors
            // instead of emitting true.
            return Completable.concatArray(
                    fastUpload(service, workSpace, username),
                    fullUpload(service, workSpace, username)
            ).doOnComplete(() -> Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.HEADER_FINISH)));
        }).andThen(Observable.just(true));
    }

    /////////////////////////////////// Full sync ///////////////////////////////////////////////
    public static Completable fullSync(INimbusSyncService service) {
        String username = NimbusSDK.getAccountManager().getUniqueUserName();

        // Same fan-out over the selected workspaces as headerSync, but each workspace runs the
        // full sequence below.
        return downloadWorkSpaces(username, service)
                .flatMapCompletable(workSpaces -> Observable.fromIterable(workSpaces)
                        .flatMapCompletable(workSpace -> fullSync(service, workSpace, username)));
    }

    /**
     * Runs the whole header sync first, so a full pass also uploads local changes before fetching
     * attachments and note bodies. The header sync carries its own error guard, so for a workspace
     * other than the current one a header failure is swallowed and the attachment and note
     * downloads below still run.
     */
    private static Completable fullSync(INimbusSyncService service, IWorkSpace workSpace, String username) {
        return Completable.concatArray(
                headerSync(service, workSpace, username),
                downloadAttachmentsForDownloadedNotes(service, workSpace.getGlobalId()),
                downloadNotes(service, workSpace.getGlobalId()),
                updateUserInfo(service),
                getBusinessCardFeatureTrialsInfo(service)
        )
                .onErrorResumeNext(err -> {
                    // This outer guard covers the attachment and note downloads as well, with the
                    // same rule: only the current workspace's errors reach the caller.
                    String currentId = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();
                    if (currentId.equals(workSpace.getGlobalId())) {
                        return Completable.error(err);
                    }
                    return Completable.complete();
                });
    }

    private static Completable fastUpload(INimbusSyncService service, IWorkSpace workSpace, String username) {
        // The read-only test switch from AppConf turns every upload step into an immediate
        // completion, while the downloads in the same pass still run.
        if (AppConf.get().isReadModeForTest()) {
            return Completable.complete();
        }

        // Order is encryption keys, then deletions, then folders and tags; none of these sends
        // note content, which is left to fullUpload.
        return Completable.concatArray(
                uploadNewEncryptionKeys(workSpace),
                uploadRemovedItems(service, workSpace, username),
                uploadFoldersAndTags(service, workSpace, username)
        );
    }

    private static Completable fullUpload(INimbusSyncService service, IWorkSpace workSpace, String username) {
        if (AppConf.get().isReadModeForTest()) {
            return Completable.complete();
        }

        String globalID = workSpace.getGlobalId();
        // The backup path is taken only when the account asks for backup priority and this
        // workspace is the one recorded as the backup target; every other workspace, and every
        // later pass once the flag is cleared, takes the plain note upload below.
        boolean isBackUp = NimbusSDK.getAccountManager().isBackUpPriorityForRemovedServerNotes() &&
                globalID.equals(NimbusSDK.getAccountManager().getBackUpWorkSpace());

        if (isBackUp) {
            // Re-flags local notes that the server no longer has and every custom folder as
            // needing sync, runs fastUpload again so uploadFoldersAndTags picks up the folders
            // just flagged, then uploads notes with the backup flag passed to each note's sync
            // entity.
            return Completable.concatArray(
                    forceUpdateNotesNotExistingOnServer(service, globalID),
                    forceUpdateFoldersNotExistingOnServer(service, globalID),
                    fastUpload(service, workSpace, username),
                    uploadNotes(service, globalID, username, true),
                    Completable.create(emitter -> {
                        // The account flag is cleared only after every earlier backup step has
                        // completed; if any of them fails, the flag stays set and the next pass
                        // takes the backup path again.
                        NimbusSDK.getAccountManager().setBackUpPriorityForRemovedServerNotes(false);
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    })
            );
        }

        // Ordinary path: the notes go up with the backup flag off.
        return uploadNotes(service, globalID, username, false);
    }

    /**
     * Refreshes the workspace table and returns the workspaces chosen for sync. Steps: optional
     * notification, removal of workspaces the server reports deleted, fetch and upsert of every
     * remote workspace, filtering by the account's sync set, checks on the current workspace,
     * organization download, then a refresh event. A failed check ends the stream before
     * organizations are fetched.
     */
    public static Observable<List<WorkSpaceObj>> downloadWorkSpaces(String username, INimbusSyncService service) {
        return Completable.fromAction(() -> {
            // The service may be null here, and then no notification is shown.
            if (service != null) {
                SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_downloading_workspaces_metadata));
            }
        }).andThen(removeNonUsedWorkSpaces(username)
                .andThen(NimbusSDK.getApi().getWorkSpaces()
                        .flatMap(remoteWorkSpaces -> Observable.fromIterable(remoteWorkSpaces)
                                .flatMap(remoteWorkSpace -> Observable.just(WorkSpaceObj.entityToDao(remoteWorkSpace, username)))
                                .toList()
                                .toObservable()
                                .flatMap(workSpaceObj -> {
                                    // Each remote entity is converted with the user name and
                                    // collected into one list, and the whole list is stored,
                                    // including workspaces not selected for sync, before it is
                                    // filtered.
                                    DaoProvider.getWorkSpaceDao().upSert(workSpaceObj);
                                    return getWorkSpacesForSync(workSpaceObj);
                                })
                        )
                )
                .map(res -> {
                    // Read back after the upsert, so the check covers every stored workspace of
                    // this user, not just the ones selected for sync.
                    List<IWorkSpace> allWorkSpaces = DaoProvider.getWorkSpaceDao().getAll(username);
                    if (!checkIsCurrentWorkSpaceInUse(allWorkSpaces)) {
                        // Thrown when the account's current workspace id is set but no stored
                        // workspace has it, e.g. a current id X while the stored ids are A and B.
                        throw new WorkSpacesAccessError();
                    }
                    if (!checkIsCurrentWorkSpaceAccessGranted()) {
                        throw new CurrentWorkSpaceSuspendError();
                    }
                    // Organizations are fetched after both checks pass, and the filtered workspace
                    // list is passed through unchanged; the refresh event then carries only the
                    // selected workspaces.
                    return res;
                })
                .flatMap(remoteWorkSpaces -> downloadOrganizations(username, service).andThen(Observable.just(remoteWorkSpaces)))
                .doOnNext(workSpacesForSync -> Bus.post(new WorkSpaceRefreshEvent(workSpacesForSync)))
        );
    }

    /**
     * Keeps the remote workspaces whose global id is in the account's sync set. The set is read
     * when this method is called, which is inside the flatMap right after the upsert.
     */
    private static Observable<List<WorkSpaceObj>> getWorkSpacesForSync(List<WorkSpaceObj> remoteWorkSpaces) {
        Set<String>  workSpaceForSyncGlobalIds = NimbusSDK.getAccountManager().getWorkSpacesForSync();
        return Observable.just(workSpaceForSyncGlobalIds)
                .flatMap(workSpacesForSync -> Observable.fromIterable(remoteWorkSpaces)
                        .filter(remoteWorkSpace -> {
                            // fix default work space with global id ""
                            if (remoteWorkSpace.isDefault() && workSpacesForSync.contains("")) {
                                remoteWorkSpace.realmSet$globalId("");
                                return true;
                            }

                            // Apart from the default case above, a workspace is kept only if its
                            // id is listed in the sync set.
                            return workSpacesForSync.contains(remoteWorkSpace.realmGet$globalId());
                        })
                        .toList()
                        .toObservable());
    }

    /**
     * Returns true when no current workspace id is set (TextUtils.isEmpty also treats null as
     * empty) or when some stored workspace has that id; the loop stops at the first match.
     */
    private static boolean checkIsCurrentWorkSpaceInUse(List<IWorkSpace> workSpaces) {
        String currentId = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();

        if (TextUtils.isEmpty(currentId)) {
            return true;
        }

        for (IWorkSpace ws : workSpaces) {
            if (ws.getGlobalId().equals(currentId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to WorkSpaceManager; a false result makes downloadWorkSpaces fail with
     * CurrentWorkSpaceSuspendError.
     */
    private static boolean checkIsCurrentWorkSpaceAccessGranted() {
        return WorkSpaceManager.isAccessGranted();
    }

    /**
     * Builds a map from each locally stored workspace id to its last update time and asks the
     * server about them; only entries with reason DELETED are removed from the local table. The
     * database is read when this method is called, not when the Completable is subscribed.
     */
    private static Completable removeNonUsedWorkSpaces(String username) {
        List<IWorkSpace> existWorkSpaces = DaoProvider.getWorkSpaceDao().getAll(username);
        Map<String, Long> existWorkSpaceMap = new HashMap<>();
        for (IWorkSpace ws : existWorkSpaces) {
            existWorkSpaceMap.put(ws.getGlobalId(), ws.getLastUpdateTime());
        }

        // With no stored workspaces there is nothing to check, so no request is made.
        if (existWorkSpaceMap.size() == 0) {
            return Completable.complete();
        }

        return NimbusSDK.getApi().getWorkSpacesForSync(existWorkSpaceMap)
                .flatMapCompletable(res -> Observable.fromIterable(res)
                        .filter(wsSyncDesc -> wsSyncDesc.getReason() == WorkSpaceReason.DELETED)
                        .flatMapCompletable(wsSyncDesc -> DaoProvider.getWorkSpaceDao().delete(wsSyncDesc.getID())));
    }

    private static Completable downloadOrganizations(String username, INimbusSyncService service) {
        // Shows a notification when a service is given, then converts every organization with the
        // user name and saves the whole list with one upsert; completion is signalled from the DAO
        // callback, so the step ends only after the save reports back.
        return Completable.concatArray(
                Completable.fromAction(() -> {
                    if (service != null) {
                        SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_downloading_organizations_metadata));
                    }
                }),
                NimbusSDK.getApi().getAllOrganizations()
                        .flatMapCompletable(organizations -> Completable.create(emitter -> {
                                    List<OrganizationObj> result = new ArrayList<>();
                                    for (OrganizationEntity item : organizations) {
                                        result.add(OrganizationObj.Companion.entityToDao(item, username));
                                    }
                                    DaoProvider.getOrganizationDao().upSert(result, () -> {
                                        if (!emitter.isDisposed()) {
                                            emitter.onComplete();
                                        }
                                        return null;
                                    });
                                })
                        )
        );
    }

    /**
     * Downloads full note bodies one at a time until none are left. The total is read once at
     * subscription; each pass re-reads the remaining count, updates the progress, fetches one note
     * and then fails with AvailableNotesForDownloadException if more remain, which retryWhen turns
     * into a resubscription of the pass. The loop ends when the DAO reports zero remaining notes
     * or returns no note to fetch.
     */
    private static Completable downloadNotes(INimbusSyncService service, String workspaceId) {

        return Completable.create(emitterOutside -> {

            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(workspaceId);
            long totallNotesCount = noteObjDao.getAvailableNotesCountForDownloadFromServer();

            // setDisposable ties the inner subscription to the outer emitter, so disposing the
            // returned Completable also disposes the running pass.
            emitterOutside.setDisposable(Single.create((SingleEmitter<Long> emitter) -> {

                long availableNotesCountForDownloadFromServer = noteObjDao.getAvailableNotesCountForDownloadFromServer();
                // Progress is the share already done: with 40 notes in total and 30 still
                // remaining, 100 - 3000 / 40 = 100 - 75 = 25 percent. The check on the total also
                // keeps the division away from zero.
                if (availableNotesCountForDownloadFromServer > 0 && totallNotesCount > 0) {
                    int progress = (int) (100 - (availableNotesCountForDownloadFromServer * 100) / totallNotesCount);
                    Bus.post(new SyncStatusChangedEvent(SyncStatusChangedEvent.STATUS.FULL_IN_PROGRESS, progress));
                    SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_downloading_notes_progress,
                            String.valueOf(availableNotesCountForDownloadFromServer),
                            String.valueOf(totallNotesCount)));
                }

                if (!emitter.isDisposed()) {
                    emitter.onSuccess(availableNotesCountForDownloadFromServer);
                }
            })
                    .flatMapCompletable(availableNotesCountForDownloadFromServer -> {

                        if (availableNotesCountForDownloadFromServer > 0) {
                            Pair<String, String> note = noteObjDao.getAvailableNoteForDownloadFromServer();
                            if (note != null) {
                                // Passes fullDownload true, so refreshNoteBody marks the note as
                                // downloaded once its full entity is saved.
                                return downloadNote(service, note.first, note.second, workspaceId, true)
                                        .andThen(Completable.create(emitter -> {

                                            // Re-counted after the note is saved; a positive count
                                            // raises the marker error so that retryWhen starts the
                                            // next pass.
                                            long availbleNotes = noteObjDao.getAvailableNotesCountForDownloadFromServer();
                                            if (availbleNotes > 0) {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onError(new AvailableNotesForDownloadException());
                                                }
                                                return;
                                            }

                                            if (!emitter.isDisposed()) {
                                                emitter.onComplete();
                                            }
                                        }));
                            }

                            return Completable.complete();
                        }

                        return Completable.complete();
                    })
                    .retryWhen(attemps -> attemps.flatMapSingle(err -> {
                        if (err instanceof AvailableNotesForDownloadException) {
                            return Single.just(totallNotesCount);
                        }

                        return Single.error(err);
                    }))
                    .subscribe(() -> {
                        if (!emitterOutside.isDisposed()) {
                            emitterOutside.onComplete();
                        }
                    }, err -> {
                        if (!emitterOutside.isDisposed()) {
                            emitterOutside.onError(err);
                        }
                    }));
        });
    }

    /**
     * Merges the server folder list into the local table for one workspace. A missing folder is
     * created with sync date 0 so the update rule below applies to it; an existing folder is also
     * fetched into a second list. After the upsert, invalidateFoldersTrashParent receives the
     * updated folders together with that second list.
     */
    private static Completable downloadFolders(INimbusSyncService service, String workSpaceGlobalId) {
        // The DAO is obtained when the method is called and shared by the whole stream.
        FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(workSpaceGlobalId);
        return Completable.fromAction(() -> {
            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_downloading_folder_metadata));
        }).andThen(NimbusSDK.getApi().getFolders(workSpaceGlobalId)
                .flatMapCompletable(folders -> Single.fromCallable(() -> {
                    List<FolderObj> updatedFolders = new ArrayList<>();
                    List<FolderObj> existParentFolders = new ArrayList<>();
                    if (folders != null && folders.size() > 0) {

                        String username = NimbusSDK.getAccountManager().getUniqueUserName();
                        for (SyncFolderEntity remoteFolder : folders) {
                            FolderObj existFolder = folderObjDao.getUserModel(remoteFolder.global_id);

                            if (existFolder == null) {
                                existFolder = folderObjDao.create(remoteFolder.title, remoteFolder.parent_id, remoteFolder.global_id);
                                existFolder.setSyncDate(0);
                            } else {
                                existParentFolders.add(folderObjDao.getUserModel(remoteFolder.global_id));
                            }

                            // Server data wins when the local sync date is not later than the
                            // server's user update date: with local 100 and server 100 the folder
                            // is still overwritten, with local 101 it is left as is.
                            if (existFolder.getSyncDate() <= remoteFolder.getDateUpdatedUser()) {
                                existFolder.setTitle(remoteFolder.title);
                                existFolder.setParentId(remoteFolder.parent_id);
                                existFolder.setRootParentId(remoteFolder.root_parent_id);
                                existFolder.realmSet$index(remoteFolder.index);
                                existFolder.realmSet$type(remoteFolder.type);
                                existFolder.realmSet$existOnServer(true);
                                existFolder.setDateAdded(remoteFolder.date_added_user);
                                existFolder.realmSet$dateUpdated(remoteFolder.getDateUpdatedUser());
                                existFolder.setSyncDate(remoteFolder.date_updated_user);
                                existFolder.realmSet$uniqueUserName(username);
                                existFolder.realmSet$onlyOffline(false);
                                existFolder.realmSet$needSync(false);
                                existFolder.setColor(remoteFolder.color);
                                // A missing shared value counts as not shared; only the value 1
                                // means shared.
                                existFolder.setShared(remoteFolder.shared != null && remoteFolder.shared == 1);
                                updatedFolders.add(existFolder);
                            }
                        }
                    }
                    return new Pair<List<FolderObj>, List<FolderObj>>(updatedFolders, existParentFolders);
                }).flatMapCompletable(foldersAndOldParents -> Completable.concatArray(
                        Completable.create(emitter -> {
                            // concatArray keeps the save ahead of invalidateFoldersTrashParent,
                            // and the save counts as done only when the DAO callback fires.
                            folderObjDao.upSert(foldersAndOldParents.first, () -> {
                                if (!emitter.isDisposed()) {
                                    emitter.onComplete();
                                }
                                return null;
                            });
                        }),
                        folderObjDao.invalidateFoldersTrashParent(foldersAndOldParents.first, foldersAndOldParents.second)
                ))
        ).onErrorResumeNext(ex -> {
            // An empty-download signal from the SDK counts as success; any other failure of the
            // request or the save is wrapped in NimbusInternalException. The notification step
            // before it is not covered by this mapping.
            if (ex instanceof NoNeedDownloadSyncException) {
                return Completable.complete();
            }
            return Completable.error(new NimbusInternalException(ex));
        }));
    }

    /**
     * Reconciles the server's tag names with the local tag table in two passes: server tags are
     * created locally unless a local edit is pending, and local tags missing from the server are
     * deleted unless they still need sync. The delete runs inside the upsert callback, so it
     * starts only after the save finishes, and the step completes after the delete.
     */
    private static Completable downloadTags(INimbusSyncService service, String workSpaceGlobalId) {
        return Completable.fromAction(() -> {
            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_downloading_tags_metadata));
        }).andThen(NimbusSDK.getApi().getTags(workSpaceGlobalId)
                .flatMapCompletable(tags -> Completable.create(emitter -> {
                    TagObjDaoImpl tagObjDao = DaoProvider.getTagObjDao(workSpaceGlobalId);
                    List<TagObj> oldTagsDb = tagObjDao.getAllTags();

                    List<TagObj> newTagsDb = new ArrayList<>();
                    for (String serverTag : tags) {
                        boolean contains = true;

                        // A local tag is matched by its old title when it has one, so a tag
                        // renamed locally still matches the server's previous name; the first
                        // match decides. For example, a local tag renamed from "work" to "job"
                        // matches the server tag "work" and, being renamed, is not recreated.
                        for (TagObj tagObj : oldTagsDb) {
                            String oldTageName;
                            if (!TextUtils.isEmpty(tagObj.getOldTitle())) {
                                oldTageName = tagObj.getOldTitle();
                            } else {
                                oldTageName = tagObj.getTitle();
                            }

                            if (!oldTageName.equals(serverTag)) continue;

                            // A matched tag is recreated only when it is neither removed nor
                            // renamed locally; a server tag with no local match keeps contains
                            // true and is created.
                            contains = !tagObj.isRemoved() && !tagObj.isRenamed();
                            break;
                        }

                        if (contains) {
                            newTagsDb.add(tagObjDao.create(serverTag));
                        }
                    }

                    List<TagObj> tagsForRemove = new ArrayList<>();
                    for (TagObj tagBd : oldTagsDb) {
                        boolean needRemove = true;

                        // This pass compares current titles: with server tags a and b, a local tag
                        // c is deleted unless it is flagged as needing sync.
                        for (String tagServer : tags) {
                            if (tagServer.equals(tagBd.getTitle())) {
                                needRemove = false;
                                break;
                            }
                        }

                        if (needRemove && !tagBd.isNeedSync()) {
                            tagsForRemove.add(tagBd);
                        }
                    }

                    tagObjDao.upSert(newTagsDb, () -> {
                        tagObjDao.delete(tagsForRemove, () -> {
                            if (!emitter.isDisposed()) {
                                emitter.onComplete();
                            }
                            return null;
                        });
                        return null;
                    });
                })).onErrorResumeNext(ex -> {
                    // Same error mapping as for folders: an empty-download signal completes, other
                    // failures are wrapped.
                    if (ex instanceof NoNeedDownloadSyncException) {
                        return Completable.complete();
                    }
                    return Completable.error(new NimbusInternalException(ex));
                }));
    }

    /**
     * Applies the server's list of removed items to the local notes, folders and attachments. An
     * id of type note is first looked up as a folder. An item is deleted only when its local sync
     * date is strictly earlier than the removal time, e.g. sync date 500 against removal 500 keeps
     * it, against 501 deletes it.
     */
    private static Completable downloadRemovedItems(INimbusSyncService service, String workSpaceGlobalId) {
        return Completable.fromAction(() -> {
            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_downloading_removed_items_metadata));
        }).andThen(NimbusSDK.getApi().getRemovedItems(workSpaceGlobalId)
                .flatMapCompletable(res -> Completable.fromAction(() -> {
                    NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(workSpaceGlobalId);
                    FolderObjDao folderObjDao = DaoProvider.getFolderObjDao(workSpaceGlobalId);
                    AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(workSpaceGlobalId);

                    List<GetRemovedItemsResponse.Body.RemovedItem> result = res.removedItems;
                    // A null or empty removal list leaves the local data untouched.
                    if (result != null && result.size() > 0) {
                        List<String> notesForRemove = new ArrayList<>();
                        List<String> foldersForRemove = new ArrayList<>();
                        List<String> attachmentForRemove = new ArrayList<>();

                        for (GetRemovedItemsResponse.Body.RemovedItem innerBody : result) {
                            String global_id = innerBody.global_id;
                            long removingTime = innerBody.time;
                            String type = innerBody.type;

                            if (type.equalsIgnoreCase(TYPE_NOTE)) {
                                if (folderObjDao.checkIfFolderExist(global_id)) {
                                    FolderObj existFolder = folderObjDao.getUserModel(global_id);
                                    if (existFolder != null && existFolder.getSyncDate() < removingTime) {
                                        foldersForRemove.add(global_id);
                                    }
                                } else {
                                    NoteObj existNote = noteObjDao.getUserModel(global_id);
                                    if (existNote != null && existNote.getSyncDate() < removingTime) {
                                        notesForRemove.add(global_id);
                                    }
                                }
                            } else if (type.equalsIgnoreCase(TYPE_ATTACHEMENT)) {
                                AttachmentObj existAttachment = attachmentObjDao.getUserModel(global_id);
                                if (existAttachment != null && existAttachment.realmGet$syncDate() < removingTime) {
                                    attachmentForRemove.add(global_id);
                                }
                            }
                        }

                        // Folders are deleted before notes and notes before attachments, each kind
                        // in one DAO call.
                        if (foldersForRemove.size() > 0 || notesForRemove.size() > 0 || attachmentForRemove.size() > 0) {
                            if (foldersForRemove.size() > 0) {
                                folderObjDao.deleteFolders(foldersForRemove, true);
                            }

                            if (notesForRemove.size() > 0) {
                                String[] arrayNotesForRemove = notesForRemove.toArray(new String[0]);
                                noteObjDao.deleteNotes(arrayNotesForRemove, true);
                            }

                            if (attachmentForRemove.size() > 0) {
                                attachmentObjDao.deleteRemovedItemsDownloadedFromServer(attachmentForRemove, null);
                            }
                        }
                    }
                })));
    }

    /**
     * Brings the collaborative (V2) text of one note in line with the server. Null inputs and V1
     * notes complete immediately. An empty local body is downloaded from the server, while a
     * non-empty one is handed to CollaborateSyncService.execute. Every error is swallowed, so a
     * failed body never fails the caller; InnerException errors are first posted to the bus.
     */
    private static Completable syncNoteBody(INimbusSyncService service, NoteObj noteObj, IWorkSpace workSpace, NoteObjDao noteObjDao) {

        if (noteObj == null || workSpace == null || noteObj.getTextVersion() != Version.V2) {
            return Completable.complete();
        }

        // The sync-time refresh is the last step of concatArray, so it runs only when the body
        // step succeeded; its updateTextTime argument is true, which stores the server text time
        // through the two-argument setter.
        return Completable.concatArray(
                Completable.fromAction(() -> {
                    if (service != null) {
                        SyncServiceNotificationManager.tryShowNotificationDetail(service.getString(R.string.sync_item, noteObj.getTitle()));
                    }
                }),
                noteObj.getTextAsObservable()
                        .onErrorResumeNext(err -> {
                            // A note without stored content is treated as having empty text, which
                            // leads to the download branch below.
                            if (err instanceof NoteContentIsEmptyException) {
                                return Observable.just("");
                            }
                            return Observable.error(err);
                        })
                        .flatMapCompletable(text -> {

                            if (TextUtils.isEmpty(text)) {
                                return downloadAndSaveNoteBody(noteObj, workSpace);
                            }

                            Context context = App.getGlobalAppContext();
                            CollaborateSyncService collaborateUpSync = new CollaborateSyncService(context, new TokenManager(context), new ContentManager());
                            return collaborateUpSync.execute(workSpace.getGlobalId(), noteObj.getGlobalId(), text);
                        }),
                updateNoteSyncTime(workSpace.getGlobalId(), noteObj.getGlobalId(), Version.V2, true, true)
        ).onErrorResumeNext(err -> {
            if (err instanceof CollaborateSyncService.InnerException) {
                Bus.post(err);
            }
            return Completable.complete();
        });
    }

    /**
     * Fetches the note body file with a new sync token and stores it as the note's text: the file
     * is base64 encoded and wrapped in a JSON object whose key joins the workspace id, the note
     * id, the current time and a constant suffix. Any failure, including a missing token, is
     * swallowed, so syncNoteBody still goes on to refresh the sync times.
     */
    private static Completable downloadAndSaveNoteBody(NoteObj noteObj, IWorkSpace workSpace) {
        return getSocketSyncToken(noteObj, workSpace)
                .doOnSuccess(r -> Log.d("Note", "Getting note body...."))
                .flatMapCompletable(token -> {
                    Context context = App.getGlobalAppContext();
                    String url = ApiConst.getNoteBodyUrl(workSpace.getGlobalId(), noteObj.getGlobalId(), token);
                    // The local file name is built from the workspace and note ids, so each note
                    // of each workspace maps to its own file.
                    String fileName = workSpace.getGlobalId() + "_" + noteObj.getGlobalId() + ".txt";
                    return RxDownloadFile.INSTANCE.downloadOrGetFile(context, url, null, fileName, false, false)
                            .flatMapCompletable(file -> Completable.create(emmiter -> {
                                try {
                                    String fileText = FileExtKt.toBase64(file);

                                    JsonObject jsonObject = new JsonObject();
                                    jsonObject.addProperty(workSpace.getGlobalId() + "_" + noteObj.getGlobalId() + "#" + System.currentTimeMillis() + "0001", fileText);

                                    noteObj.setText(jsonObject.toString(), null, false, true);
                                    if (!emmiter.isDisposed()) {
                                        emmiter.onComplete();
                                    }
                                } catch (Exception ex) {
                                    if (!emmiter.isDisposed()) {
                                        emmiter.onError(ex);
                                    }
                                }
                            }));
                }).onErrorResumeNext(err -> Completable.complete());
    }

    /**
     * Obtains a collaboration token through a TokenManager created for this call and destroyed in
     * its callback. The callback is handed over through invalidateCache before requestTokenAsync
     * starts the request. An empty token becomes an error; a disposed emitter receives nothing,
     * but the manager is still destroyed.
     */
    private static Single<String> getSocketSyncToken(NoteObj noteObj, IWorkSpace workSpace) {
        return Single.create(emitter -> {
            Context context = App.getGlobalAppContext();
            ICollaborateEditor.ITokenManager mTokenManager = new TokenManager(context, false);
            mTokenManager.invalidateCache(noteObj.getGlobalId(), workSpace.getGlobalId(), false, token -> {
                mTokenManager.destroy();

                if (!emitter.isDisposed()) {
                    if (TextUtils.isEmpty(token.getToken())) {
                        emitter.onError(new RuntimeException(" Sync token is null"));
                    } else {
                        emitter.onSuccess(token.getToken());
                    }
                }
            });

            mTokenManager.requestTokenAsync(false, false);
        });
    }

    /**
     * Downloads without a service, so no notifications are shown, and does not mark the note as
     * downloaded.
     */
    public static Completable downloadNote(String globalNoteId, String workSpaceID) {
        return downloadNote(null, globalNoteId, null, workSpaceID, false);
    }

    /**
     * Like the call above, but the note is marked as downloaded once its full entity is saved.
     */
    public static Completable downloadFullNote(String globalNoteId, String workSpaceID) {
        return downloadNote(null, globalNoteId, null, workSpaceID, true);
    }

    /**
     * Fetches one note with all its data and saves it. Lookups run inside flatMap, so they happen
     * at subscription. The chain refreshes attachment names, merges the note fields, downloads its
     * attachments, then syncs a V2 body. A NoteNotFoundException deletes the local note and is
     * still passed on.
     */
    public static Completable downloadNote(INimbusSyncService service, String globalNoteId, String title, String workSpaceID, boolean fullDownload) {
        return Single.just(workSpaceID)
                .flatMapCompletable(res -> {
                    IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().get(res);
                    String workspaceDbKey = workSpace == null ? "" : workSpace.getLocalId();
                    String workspaceGlobalId = workSpace == null ? "" : workSpace.getGlobalId();

                    NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(workspaceDbKey);

                    if (service != null) {
                        SyncServiceNotificationManager.tryShowNotificationDetail(service.getString(R.string.getting_item, title));
                    }
                    return NimbusSDK.getApi().getFullNote(globalNoteId, workspaceDbKey)
                            .onErrorResumeNext(err -> {
                                if (err instanceof NoteNotFoundException) {
                                    noteObjDao.deleteNote(((NoteNotFoundException) err).getGlobalId(), true);
                                }
                                return Observable.error(err);
                            })
                            .flatMapCompletable(innerBody -> {
                                // Only the first note in the response is used; an empty list makes
                                // get(0) throw and ends the stream with an error.
                                SyncNoteFullDownloadEntity noteData = innerBody.notes.get(0);

                                // A note without a global id or parent id is ignored and the
                                // download completes.
                                if (StringUtils.isNotEmpty(noteData.global_id) && StringUtils.isNotEmpty(noteData.parent_id)) {

                                    if (service != null) {
                                        SyncServiceNotificationManager.tryShowNotificationDetail(service.getString(R.string.processing_item, title));
                                    }

                                    Set<String> removedFolders = new HashSet<>();
                                    FolderObjDao fDao = DaoProvider.getFolderObjDao(workSpaceID);
                                    ReminderObjDao rDao = DaoProvider.getReminderObjDao(workSpaceID);
                                    TodoObjDao tDao = DaoProvider.getTodoObjDao(workSpaceID);

                                    // Folders whose parent is the trash or the erased marker are
                                    // collected with lowercase ids, so refreshNoteBody can compare
                                    // parent ids without regard to case.
                                    List<FolderObj> removedFolderList = fDao.getUserModels(new DaoGetRequest().equalTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"}));
                                    for (FolderObj obj : removedFolderList) {
                                        removedFolders.add(obj.realmGet$globalId().toLowerCase());
                                    }

                                    // Missing field timestamps are replaced by an empty
                                    // FieldsUpdate so the steps below get an object rather than
                                    // null.
                                    FieldsUpdate fieldsUpdate = innerBody.getUpdates(noteData.global_id);
                                    if (fieldsUpdate == null) {
                                        fieldsUpdate = new FieldsUpdate();
                                    }

                                    // Attachments are downloaded before the body sync, using the
                                    // note's text version as it stands after the merge.
                                    return refreshNoteAttachments(workSpace, noteObjDao, noteData, fieldsUpdate)
                                            .flatMapCompletable(data ->
                                                    refreshNoteBody(workSpace, noteObjDao, rDao, tDao, removedFolders, data.first, data.second, fullDownload)
                                                            .flatMapCompletable(noteObj ->
                                                                    Completable.concatArray(
                                                                            downloadNoteAttachmentsWithProgress(workspaceGlobalId, noteObj.getTextVersion(), globalNoteId, noteData.getAttachements()),
                                                                            syncNoteBody(service, noteObj, workSpace, noteObjDao)
                                                                    )
                                                            )
                                            );
                                }
                                return Completable.complete();
                            });
                });
    }

    /**
     * Fetches the note list of a workspace and merges every entry into the local table, after
     * waiting until the attachment uploader queue is empty. The structure triple gives the
     * server's last update time, the note list and a map from note id to field timestamps. Notes
     * are sorted in place, merged one at a time, and only then is the last update time stored and
     * the preview preloading started.
     */
    private static Completable downloadNotesStructure(INimbusSyncService service, String workSpaceGlobalId) {
        return Completable.fromAction(() -> {
            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.waiting_for_upload_queue));
        }).andThen(
                RxAttachUploader.Companion.getInstance().waitForEmptyQueue()
                        .doOnComplete(() -> {
                            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_downloading_structure_notes));
                        })
                        .andThen(
                                NimbusSDK.getApi().getNotesStructure(workSpaceGlobalId)
                                        .doOnComplete(() -> {
                                            // Raised once the request has completed; it is lowered
                                            // in the final step below.
                                            isSavingNotes = true;
                                        })
                                        .flatMapCompletable(structure -> {
                                            return Single.just(new AtomicLong(0L))
                                                    .flatMapCompletable(counter -> {
                                                        // The DAOs, the trashed folder set and the workspace
                                                        // are read once and shared by all notes of this
                                                        // structure.
                                                        int totalSize = structure.component2().size();
                                                        Set<String> removedFolders = new HashSet<>();
                                                        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(workSpaceGlobalId);
                                                        FolderObjDao fDao = DaoProvider.getFolderObjDao(workSpaceGlobalId);
                                                        ReminderObjDao rDao = DaoProvider.getReminderObjDao(workSpaceGlobalId);
                                                        TodoObjDao tDao = DaoProvider.getTodoObjDao(workSpaceGlobalId);

                                                        List<FolderObj> removedFolderList = fDao.getUserModels(new DaoGetRequest().equalTo("parentId", new String[]{"trash", "ERASED_FROM_TRASH"}));
                                                        for (FolderObj obj : removedFolderList) {
                                                            removedFolders.add(obj.realmGet$globalId().toLowerCase());
                                                        }

                                                        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().get(workSpaceGlobalId);

                                                        if (totalSize > 0) {
                                                            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_notes_processing) + " 0/" + totalSize);
                                                        }
                                                        // Sorting changes the response list itself, which
                                                        // the merge below then walks in that order.
                                                        Collections.sort(structure.component2(), new NoteStructureComparator());

                                                        // concatMap waits for each note to finish before
                                                        // starting the next, so merges never overlap within
                                                        // one structure.
                                                        return Flowable.fromIterable(structure.component2())
                                                                .concatMap(note -> {
                                                                    FieldsUpdate fieldsUpdate = structure.component3().get(note.global_id);
                                                                    if (fieldsUpdate == null) {
                                                                        fieldsUpdate = new FieldsUpdate();
                                                                    }
                                                                    // The counter goes up by one when each note's body
                                                                    // merge ends, on success or on failure.
                                                                    return refreshNoteAttachments(workSpace, noteObjDao, note, fieldsUpdate)
                                                                            .flatMap(data -> refreshNoteBody(workSpace, noteObjDao, rDao, tDao, removedFolders, data.first, data.second, false)
                                                                                    .doFinally(() -> counter.set(counter.longValue() + 1))
                                                                            )
                                                                            .toFlowable();
                                                                })
                                                                .doOnNext(res -> {
                                                                    // A progress notification is shown whenever the
                                                                    // counter stands at a multiple of 100, which keeps
                                                                    // notification updates for large note lists to about
                                                                    // one per hundred notes.
                                                                    if (counter.get() % 100 == 0) {
                                                                        SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_notes_processing) + " " + counter.get() + "/" + totalSize);
                                                                    }
                                                                })
                                                                .toList()
                                                                .flatMapCompletable(list -> Completable.concatArray(
                                                                        Completable.fromAction(() -> {
                                                                            // With an empty structure no notification appears,
                                                                            // but the flag is still lowered and the last update
                                                                            // time stored.
                                                                            if (list.size() > 0) {
                                                                                SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_notes_processing) + " - " + list.size() + "/" + list.size());
                                                                            }

                                                                            isSavingNotes = false;
                                                                            // Storing the server's last update time here, after
                                                                            // every note was saved, means a pass that fails part
                                                                            // way leaves the previous value in place.
                                                                            NimbusSDK.getAccountManager().setLastUpdateTime(structure.component1(), workSpaceGlobalId);
                                                                        }),
                                                                        updateNotesPreview(list)
                                                                ));
                                                    });
                                        })
                        )
        );
    }

    /**
     * Checks whether the local note's attachments changed since the server's attachments
     * timestamp. If so, the full note entity is obtained, display names of matching local
     * attachments are taken from the server, and the full entity is returned with the field
     * timestamps; otherwise the given entity is returned unchanged. A note missing locally counts
     * as unchanged.
     */
    private static Single<Pair<SyncNoteDownloadEntity, FieldsUpdate>> refreshNoteAttachments(final IWorkSpace workSpace, NoteObjDao noteObjDao, SyncNoteDownloadEntity note, FieldsUpdate fieldsUpdate) {
        return Single.create((SingleEmitter<Boolean> emitter) -> {
            try {
                NoteObj noteObj = noteObjDao.getUserModel(note.global_id);

                if (noteObj != null && noteObj.hasAttachmentsChange(getUpdateDate(fieldsUpdate.attachments))) {
                    emitter.onSuccess(true);
                } else if (!emitter.isDisposed()) {
                    emitter.onSuccess(false);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }
        }).flatMap(hasAttachments -> {
            if (hasAttachments) {
                return getFullEntity(workSpace, note)
                        .flatMap(fullNote -> {
                            return Completable.create(emitter -> {
                                AttachmentObjDao attachmentObjDao = DaoProvider.getAttachmentObjDao(workSpace.getGlobalId());
                                List<AttachmentObj> attchmentsDb = attachmentObjDao.getNoteAttachments(fullNote.global_id);
                                List<SyncAttachmentEntity> attchmentsServer = fullNote.getAttachements();
                                List<AttachmentObj> itemsForUpdate = new ArrayList<>();

                                for (SyncAttachmentEntity serverAttachment : attchmentsServer) {
                                    for (AttachmentObj occasion : attchmentsDb) {
                                        String serverAttachmentId = serverAttachment.global_id;
                                        String dbAttachmentId = occasion.realmGet$globalId();
                                        // A server name replaces the local one only when the ids
                                        // match, the server copy is newer than the local sync
                                        // date, the file UUID is the same and no local rename is
                                        // pending. For example, server date 200 against local sync
                                        // date 150 with equal UUIDs and no old display name takes
                                        // the server name.
                                        boolean needUpdateOlder = serverAttachment.date_updated > occasion.realmGet$syncDate();
                                        boolean needUpdateDisplayName = serverAttachment.file_uuid.equals(occasion.realmGet$fileUUID());
                                        if (serverAttachmentId.equals(dbAttachmentId) && needUpdateOlder && needUpdateDisplayName && TextUtils.isEmpty(occasion.realmGet$oldDisplayName())) {
                                            occasion.realmSet$displayName(serverAttachment.display_name);
                                            itemsForUpdate.add(occasion);
                                        }
                                    }
                                }

                                attachmentObjDao.upSert(itemsForUpdate, () -> {
                                    if (!emitter.isDisposed()) {
                                        emitter.onComplete();
                                    }
                                    return null;
                                });
                            }).andThen(Single.just(new Pair<>(fullNote, fieldsUpdate)));
                        });
            }

            return Single.just(new Pair<>(note, fieldsUpdate));
        });
    }

    /**
     * An entity that is already full, as downloadNote passes in, is reused; a structure entry
     * triggers one getFullNote request, whose first note is used.
     */
    private static Single<SyncNoteFullDownloadEntity> getFullEntity(IWorkSpace workSpace, SyncNoteDownloadEntity note) {
        if (note instanceof SyncNoteFullDownloadEntity) {
            return Single.just(((SyncNoteFullDownloadEntity) note));
        }

        return NimbusSDK.getApi().getFullNote(note.global_id, workSpace.getGlobalId()).singleOrError().flatMap(res -> Single.just(res.notes.get(0)));
    }

    /**
     * Merges one server note into the local table and emits the saved note. Missing notes are
     * created; existing ones get each field through a setter that also receives the server's last
     * update time for that field, or null for new notes. internalTime is the maximum of the field
     * timestamps, falling back to the note's date_updated when that maximum is 0. For new notes
     * all per-field times are written afterwards.
     */
    private static Single<NoteObj> refreshNoteBody(IWorkSpace workSpace, NoteObjDao noteObjDao, ReminderObjDao reminderObjDao,
                                                   TodoObjDao todoObjDao, Set<String> removedFolders,
                                                   SyncNoteDownloadEntity note, FieldsUpdate fieldsUpdate, boolean downloadFullNote) {
        return Single.create((SingleEmitter<NoteObj> emitter) -> {
            try {
                if (emitter.isDisposed()) {
                    return;
                }

                boolean newNote = false;
                NoteObj noteObj = noteObjDao.getUserModel(note.global_id);
                if (noteObj == null) {
                    // A server text_version of 1 gives a V1 note; any other value gives V2.
                    noteObj = noteObjDao.create(note.parent_id, null, null, note.text_version == 1 ? Version.V1 : Version.V2, true, workSpace, false);
                    newNote = true;
                }

                noteObj.setSharedWorkSpace(workSpace);
                // getMaxUpdateTime is told whether the note is V1, so the text version takes part
                // in choosing internalTime.
                long internalTime = fieldsUpdate.getMaxUpdateTime(noteObj.getTextVersion() == Version.V1);
                if (internalTime == 0) {
                    internalTime = note.date_updated;
                }

                // The global id, both dates, the text version and the text attachment have no
                // timestamp of their own here, so they all use internalTime.
                Long globalIdLastInternalUpdateTime = internalTime;
                Long dateAddedLastInternalUpdateTime = internalTime;
                Long dateUpdatedLastInternalUpdateTime = internalTime;
                Long textVersionLastInternalUpdateTime = internalTime;
                Long textAttachmentLastInternalUpdateTime = internalTime;

                Long parentIdLastUpdateTime = getUpdateDate(fieldsUpdate.parent_id);
                Long rootParentIdLastUpdateTime = getUpdateDate(fieldsUpdate.root_parent_id);
                Long previewIdLastUpdateTime = getUpdateDate(fieldsUpdate.preview);
                Long typeLastUpdateTime = getUpdateDate(fieldsUpdate.type);
                Long roleLastUpdateTime = getUpdateDate(fieldsUpdate.role);
                Long titleLastUpdateTime = getUpdateDate(fieldsUpdate.title);
                Long urlLastUpdateTime = getUpdateDate(fieldsUpdate.url);
                Long latLastUpdateTime = getUpdateDate(fieldsUpdate.location_lat);
                Long lngLastUpdateTime = getUpdateDate(fieldsUpdate.location_lng);
                Long sharedLastUpdateTime = getUpdateDate(fieldsUpdate.shared);
                Long favoriteLastUpdateTime = getUpdateDate(fieldsUpdate.favorite);
                Long editLastUpdateTime = getUpdateDate(fieldsUpdate.editnote);
                Long encryptedLastUpdateTime = getUpdateDate(fieldsUpdate.is_encrypted);
                Long colorLastUpdateTime = getUpdateDate(fieldsUpdate.color);
                Long shortPartLastUpdateTime = getUpdateDate(fieldsUpdate.text_short);
                Long tagsLastUpdateTime = getUpdateDate(fieldsUpdate.tags);
                Long attachInListLastUpdateTime = getUpdateDate(fieldsUpdate.attachmentsInListCount);
                Long todoAmountLastUpdateTime = getUpdateDate(fieldsUpdate.todo);
                Long textLastUpdateTime = getUpdateDate(fieldsUpdate.text);
                Long reminderLastUpdateTime = getUpdateDate(fieldsUpdate.reminder);
                Long attachmentsLastUpdateTime = getUpdateDate(fieldsUpdate.attachments);

                // Trash handling applies when either the server's parent or the current local
                // parent is a trashed folder; the ids are lowercased to match the set.
                boolean isParentInRemovedSet = removedFolders.contains(note.parent_id.toLowerCase());
                boolean isCurrentParentInRemovedSet = removedFolders.contains(noteObj.getParentId().toLowerCase());
                boolean isErasedFromTrashFolder = noteObj.getParentId().equals("ERASED_FROM_TRASH");

                // A missing server time becomes -1, and the local time is lowered by 1 so that
                // ties go to the server. With server 1000 and local 1005 the local parent wins
                // (1004 > 1000); with local 1000 the server wins (999 is not greater than 1000).
                long parentIdUpdateTime = parentIdLastUpdateTime == null ? -1 : parentIdLastUpdateTime;
                long localParentIdUpdateTime = noteObj.getParentIdLastUpdateTime() - 1;
                long rootParentIdUpdateTime = rootParentIdLastUpdateTime == null ? -1 : rootParentIdLastUpdateTime;
                long localRootParentIdUpdateTime = noteObj.getRootParentIdLastUpdateTime() - 1;

                String parentId = note.parent_id;
                String rootParentId = note.root_parent_id;

                if (isParentInRemovedSet || isCurrentParentInRemovedSet) {
                    // restore parent folder by local last update time
                    parentId = localParentIdUpdateTime > parentIdUpdateTime ? isCurrentParentInRemovedSet ?
                            "trash" : noteObj.getParentId() : parentId;

                    // restore root parent folder by local last update time
                    rootParentId = localRootParentIdUpdateTime > rootParentIdUpdateTime ? isCurrentParentInRemovedSet ?
                            note.parent_id : noteObj.getRootParentId() : rootParentId;
                }

                // A note erased from the trash keeps that state whatever the server says, with an
                // empty root parent.
                if (isErasedFromTrashFolder) {
                    rootParentId = "";
                    parentId = "ERASED_FROM_TRASH";
                }

                noteObj.setGlobalId(note.global_id, newNote ? null : globalIdLastInternalUpdateTime);
                // The stored parent times are the larger of the server time and the lowered local
                // time, matching the side chosen above.
                noteObj.setParentId(parentId, newNote ? null : Math.max(parentIdUpdateTime, localParentIdUpdateTime));
                noteObj.setRootParentId(rootParentId, newNote ? null : Math.max(rootParentIdUpdateTime, localRootParentIdUpdateTime));
                noteObj.setType(note.type, newNote ? null : typeLastUpdateTime);
                noteObj.setRole(note.role, newNote ? null : roleLastUpdateTime);
                noteObj.setTitle(note.title, newNote ? null : titleLastUpdateTime);
                noteObj.setUrl(note.url, newNote ? null : urlLastUpdateTime);
                noteObj.setLocation(note.location_lat, note.location_lng, newNote ? null : latLastUpdateTime, newNote ? null : lngLastUpdateTime);
                noteObj.setShared(note.shared == 1, newNote ? null : sharedLastUpdateTime);
                noteObj.setIsFavorite(note.favorite == 1, newNote ? null : favoriteLastUpdateTime);
                noteObj.setEditMode(note.editnote == 1, newNote ? null : editLastUpdateTime);
                noteObj.setEncrypted(note.is_encrypted == 1, newNote ? null : encryptedLastUpdateTime);
                noteObj.setColor(note.color, newNote ? null : colorLastUpdateTime);
                noteObj.setPreview(note.getPreviewId(), newNote ? null : previewIdLastUpdateTime);
                // The preview URL is always set without a timestamp.
                noteObj.setPreviewUrl(note.getPreviewUrl(), null);
                noteObj.setShortText(note.text_short, newNote ? null : shortPartLastUpdateTime);
                noteObj.setTags(note.tags, newNote ? null : tagsLastUpdateTime);
                noteObj.setTextVersion(note.text_version == 1 ? Version.V1 : Version.V2, newNote ? null : textVersionLastInternalUpdateTime);
                // The text time is stored as received, with no conflict argument; it is null when
                // the server sent no text timestamp.
                noteObj.setTextUpdateTime(textLastUpdateTime);
                noteObj.setIsImported(note.is_imported == 1);
                noteObj.setAttachmentsInListCount(note.getAttacmentsCount(), newNote ? null : attachInListLastUpdateTime);
                noteObj.setTodoCount(note.getActiveTodoCount(), newNote ? null : todoAmountLastUpdateTime);

                // Without a reminder timestamp internalTime is used, and the reminder is rewritten
                // only when the note reports a reminder change for that date.
                Long reminderNewDate = reminderLastUpdateTime == null ? internalTime : reminderLastUpdateTime;
                if (noteObj.hasReminderChange(reminderNewDate)) {
                    refreshNoteReminder(reminderObjDao, noteObj, note.reminder);
                }


                // A text change counts only for V1 notes, and each of the three checks needs a
                // server timestamp for its field.
                boolean hasChangedText = textLastUpdateTime != null && noteObj.getTextVersion() == Version.V1 && noteObj.hasTextChange(textLastUpdateTime);
                boolean hasChangedAttachmentsInList = attachInListLastUpdateTime != null && noteObj.hasAttachmentsInListCountChange(attachInListLastUpdateTime);
                boolean hasChangedTodos = todoAmountLastUpdateTime != null && noteObj.hasTodoChange(todoAmountLastUpdateTime);

                boolean hasSomeChange = hasChangedText || hasChangedAttachmentsInList || hasChangedTodos;

                Long todoAmountNewDate = todoAmountLastUpdateTime != null ? todoAmountLastUpdateTime : internalTime;
                Long attachmentsCountNewDate = attachInListLastUpdateTime != null ? attachInListLastUpdateTime : internalTime;

                noteObj.refreshTodoCountUpdateTime(todoAmountNewDate);
                noteObj.refreshAttacmentsCountUpdateTime(attachmentsCountNewDate);
                noteObj.refreshReminderUpdateTime(reminderNewDate);
                noteObj.refreshAttachmentsUpdateTime(attachmentsLastUpdateTime);

                // For new or changed notes the sync date is first set to internalTime and the note
                // is marked as not downloaded. The JSON object only feeds the debug log line.
                if (newNote || hasSomeChange) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("noteId", noteObj.getGlobalId());
                    jsonObject.put("newCreation", newNote);
                    jsonObject.put("hasChangedText", hasChangedText);
                    jsonObject.put("hasChangedAttachmentsInList", hasChangedAttachmentsInList);
                    jsonObject.put("hasChangedTodos", hasChangedTodos);
                    jsonObject.put("hasSomeChange", hasSomeChange);

                    Log.d(NimbusSyncProvider.class.getSimpleName(), "Note setDownloaded(false) " + jsonObject.toString());

                    noteObj.setSyncDate(internalTime);
                    noteObj.setDownloaded(false);
                }

                if (note instanceof SyncNoteFullDownloadEntity) {
                    SyncNoteFullDownloadEntity nd = (SyncNoteFullDownloadEntity) note;
                    refreshNoteTodos(todoObjDao, noteObj, nd.todo);

                    // The downloaded mark is set only when the caller asked for a full download;
                    // otherwise the state left by the step above stays.
                    if (downloadFullNote) {
                        noteObj.setDownloaded(true);
                    }

                    noteObj.setTextAttachmentGlobalId(nd.text_attachment_global_id, textAttachmentLastInternalUpdateTime);
                    try {
                        noteObj.setText(nd.text, null, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                noteObj.setExistOnServer(true);
                // The final sync date is one past internalTime, e.g. 5001 for a server time of
                // 5000, overriding the value set above. With that date, downloadRemovedItems
                // deletes the note only for a removal time above 5001.
                noteObj.setSyncDate(internalTime + 1);
                noteObj.setUniqueUserName(NimbusSDK.getAccountManager().getUniqueUserName());
                noteObj.setDateAdded(note.date_added_user, newNote ? null : dateAddedLastInternalUpdateTime);
                noteObj.setDateUpdated(note.date_updated_user, newNote ? null : dateUpdatedLastInternalUpdateTime);
                noteObj.setTemp(false);

                // A new note has no local history, so every per-field time is set, with both
                // arguments equal, to the server time or to internalTime when none was sent, and
                // needSync is cleared so the needSync query in uploadNotes does not select the
                // note.
                if (newNote) {
                    Long lastUpdate = parentIdLastUpdateTime == null ? internalTime : parentIdLastUpdateTime;
                    Long rootParentIdLastUpdate = rootParentIdLastUpdateTime == null ? internalTime : rootParentIdLastUpdateTime;
                    Long typeLastUpdate = typeLastUpdateTime == null ? internalTime : typeLastUpdateTime;
                    Long roleLastUpdate = roleLastUpdateTime == null ? internalTime : roleLastUpdateTime;
                    Long titleLastUpdate = titleLastUpdateTime == null ? internalTime : titleLastUpdateTime;
                    Long urlLastUpdate = urlLastUpdateTime == null ? internalTime : urlLastUpdateTime;
                    Long latLastUpdate = latLastUpdateTime == null ? internalTime : latLastUpdateTime;
                    Long lngLastUpdate = lngLastUpdateTime == null ? internalTime : lngLastUpdateTime;
                    Long sharedLastUpdate = sharedLastUpdateTime == null ? internalTime : sharedLastUpdateTime;
                    Long favoriteLastUpdate = favoriteLastUpdateTime == null ? internalTime : favoriteLastUpdateTime;
                    Long editLastUpdate = editLastUpdateTime == null ? internalTime : editLastUpdateTime;
                    Long encryptedLastUpdate = encryptedLastUpdateTime == null ? internalTime : encryptedLastUpdateTime;
                    Long colorLastUpdate = colorLastUpdateTime == null ? internalTime : colorLastUpdateTime;
                    Long shortPartLastUpdate = shortPartLastUpdateTime == null ? internalTime : shortPartLastUpdateTime;
                    Long tagsLastUpdate = tagsLastUpdateTime == null ? internalTime : tagsLastUpdateTime;
                    Long attachInListLastUpdate = attachmentsCountNewDate == null ? internalTime : attachmentsCountNewDate;
                    Long todoAmountLastUpdate = todoAmountNewDate == null ? internalTime : todoAmountNewDate;

                    noteObj.setGlobalIdUpdateTime(globalIdLastInternalUpdateTime, globalIdLastInternalUpdateTime);
                    noteObj.setParentIdUpdateTime(lastUpdate, lastUpdate);
                    noteObj.setRootParentIdUpdateTime(rootParentIdLastUpdate, rootParentIdLastUpdate);
                    noteObj.setDateAddedUpdateTime(dateAddedLastInternalUpdateTime, dateAddedLastInternalUpdateTime);
                    noteObj.setDateUpdatedUpdateTime(dateUpdatedLastInternalUpdateTime, dateUpdatedLastInternalUpdateTime);
                    noteObj.setTypeUpdateTime(typeLastUpdate, typeLastUpdate);
                    noteObj.setRoleUpdateTime(roleLastUpdate, roleLastUpdate);
                    noteObj.setTitleUpdateTime(titleLastUpdate, titleLastUpdate);
                    noteObj.setUrlUpdateTime(urlLastUpdate, urlLastUpdate);
                    noteObj.setLocationLatUpdateTime(latLastUpdate, latLastUpdate);
                    noteObj.setLocationLngUpdateTime(lngLastUpdate, lngLastUpdate);
                    noteObj.setSharedUpdateTime(sharedLastUpdate, sharedLastUpdate);
                    noteObj.setFavoriteUpdateTime(favoriteLastUpdate, favoriteLastUpdate);
                    noteObj.setEditNoteUpdateTime(editLastUpdate, editLastUpdate);
                    noteObj.setEncryptUpdateTime(encryptedLastUpdate, encryptedLastUpdate);
                    noteObj.setColorUpdateTime(colorLastUpdate, colorLastUpdate);
                    noteObj.setShortTextUpdateTime(shortPartLastUpdate, shortPartLastUpdate);
                    noteObj.setTagsUpdateTime(tagsLastUpdate, tagsLastUpdate);
                    noteObj.setAttacmentInListCountUpdateTime(attachInListLastUpdate, attachInListLastUpdate);
                    noteObj.setTodoCountUpdateTime(todoAmountLastUpdate, todoAmountLastUpdate);
                    noteObj.setTextVersionUpdateTime(textVersionLastInternalUpdateTime, textVersionLastInternalUpdateTime);
                    noteObj.setTextAttacmentGlobalIdUpdateTime(textAttachmentLastInternalUpdateTime, textAttachmentLastInternalUpdateTime);
                    noteObj.setReminderUpdateTime(reminderNewDate, reminderNewDate);
                    noteObj.setNeedSync(false);
                }

                // The note is saved through upSertWithResult, and the object handed to its
                // callback is what gets emitted, not the local variable.
                if (!emitter.isDisposed()) {
                    noteObjDao.upSertWithResult(noteObj, out -> {
                        if (!emitter.isDisposed()) {
                            emitter.onSuccess(out);
                        }
                        return null;
                    });
                }
            } catch (Exception err) {
                if (!emitter.isDisposed()) {
                    emitter.onError(err);
                }
            }
        });
    }

    /**
     * Mirrors the server reminder into the reminder table. A null reminder deletes the local one
     * and clears the label; otherwise the reminder is created if missing, null values become 0,
     * 0.0 or an empty phone, the label is rebuilt from the reminder's own fields and it is marked
     * as not shown. In both cases the note's reminder update time is refreshed at the end.
     */
    private static void refreshNoteReminder(ReminderObjDao rDao, NoteObj noteObj, SyncReminderEntity syncReminderEntity) {
        if (syncReminderEntity != null) {
            ReminderObj reminderObj = rDao.getUserModel(noteObj.getGlobalId());
            if (reminderObj == null) {
                reminderObj = rDao.create(noteObj.getGlobalId());
            }

            if (syncReminderEntity.date != null) {
                reminderObj.realmSet$date(syncReminderEntity.date);
            } else {
                reminderObj.realmSet$date(0L);
            }

            if (syncReminderEntity.interval != null) {
                reminderObj.realmSet$interval(syncReminderEntity.interval);
            } else {
                reminderObj.realmSet$interval(0L);
            }

            if (syncReminderEntity.lat != null) {
                reminderObj.realmSet$lat(syncReminderEntity.lat);
            } else {
                reminderObj.realmSet$lat(0.0);
            }

            if (syncReminderEntity.lng != null) {
                reminderObj.realmSet$lng(syncReminderEntity.lng);
            } else {
                reminderObj.realmSet$lng(0.0);
            }

            if (syncReminderEntity.phone != null) {
                reminderObj.realmSet$phone(syncReminderEntity.phone);
            } else {
                reminderObj.realmSet$phone("");
            }

            reminderObj.realmSet$priority(syncReminderEntity.priority);
            reminderObj.realmSet$label(ReminderLabelUtils.getReminderName(reminderObj));
            reminderObj.realmSet$showed(false);

            rDao.upSert(reminderObj);
            noteObj.setReminderLabel(reminderObj.realmGet$label());
        } else {
            rDao.deleteReminder(noteObj.getGlobalId(), () -> null);
            noteObj.setReminderLabel("");
        }

        noteObj.refreshReminderUpdateTime();
    }

    private static void refreshNoteTodos(TodoObjDao tDao, NoteObj noteObj, List<SyncTodoEntity> syncTodos) {
        List<TodoObj> tobated = new ArrayList<>();

        int activeTodos = 0;
        if (syncTodos != null && syncTodos.size() > 0) {

            int position = 0;
            for (SyncTodoEntity todo : syncTodos) {
                TodoObj todoObj = tDao.create(noteObj.getGlobalId());

                todoObj.realmSet$label(todo.label);
                todoObj.realmSet$checked(todo.checked);
                todoObj.realmSet$dateAdded(todo.date);
                todoObj.realmSet$globalId(todo.global_id);
                todoObj.realmSet$index(position);

                tobated.add(todoObj);

                if (!todo.checked) activeTodos++;

                position++;
            }
        }

        if (tobated.size() == 0) {
            tDao.deleteAll(noteObj.getGlobalId(), null);
        } else {
            tDao.updateNoteTodosDownloadedFromServer(tobated, null);
        }
        // The active count is stored through the one-argument setter, so no timestamp is passed
        // here.
        noteObj.setTodoCount(activeTodos);
    }

    /**
     * Returns null for a missing item, so callers can tell a missing timestamp apart from a value
     * of 0.
     */
    private static Long getUpdateDate(FieldsUpdate.Item item) {
        if (item == null) return null;
        return item.getUpdateTime();
    }

    /**
     * Adds the workspace's server encryption keys that are not stored yet; keys already present
     * locally are left unchanged. New keys are built with createTemp, saved in one upsert, and the
     * step completes from the DAO callback.
     */
    private static Completable downloadAllEncryptionKeys(String workspaceGlobalId) {
        return NimbusSDK.getApi().getAllEncryptionKeys(workspaceGlobalId)
                .flatMapCompletable(keys -> Completable.create(emitter -> {
                    KeyObjDao keyDao = DaoProvider.getKeyObjDao(workspaceGlobalId);
                    List oldKeys = new ArrayList<>();
                    for (EncryptionKey key : keys) {
                        if (keyDao.getUserModel(key.uuid) == null) {
                            oldKeys.add(keyDao.createTemp(key.uuid, key.name, key.passwordHint, key.publicKey, key.privateKey, key.dateAdded, true));
                        }
                    }

                    keyDao.upSert(oldKeys, () -> {
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                        return null;
                    });
                }));
    }


    /**
     * Downloads the missing files of attachments whose notes are already downloaded. The DAO query
     * runs at subscription. Attachments without a parent id are skipped; the rest go through
     * RxAttachDownloader, possibly in parallel. Running out of device space is reported once and
     * skips that attachment; any other error ends the step.
     */
    private static Completable downloadAttachmentsForDownloadedNotes(INimbusSyncService service, String workSpaceGlobalId) {
        AttachmentObjDao aDao = DaoProvider.getAttachmentObjDao(workSpaceGlobalId);
        return Single.create((SingleEmitter<List<AttachmentObj>> emitter) -> {
            List<AttachmentObj> list = aDao.getNotDownloadedAttachmentFromDownloadedNotesForDownloadFromServer();
            if (!emitter.isDisposed()) {
                emitter.onSuccess(list);
            }
        }).flatMapCompletable(attachments -> {
            return Completable.concatArray(
                    Completable.fromAction(() -> {
                        if (attachments.size() > 0) {
                            // The notification shows only when at least one attachment is waiting.
                            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_attachment_progress));
                        }
                    }),
                    Observable.fromIterable(attachments)
                            .filter(a -> !TextUtils.isEmpty(a.realmGet$parentId()))
                            .flatMapCompletable(a -> RxAttachDownloader.Companion.getInstance()
                                    .download(new RxAttachDownloader.Option(workSpaceGlobalId, a.realmGet$parentId(), a.realmGet$globalId()))
                                    .doOnNext(progress -> {
                                        // Any progress means the device had room again, so the
                                        // next no-space error will be reported.
                                        needShowNowAvailableSpaceError = true;
                                    })
                                    .onErrorResumeNext(err -> {
                                        // The no-space error is swallowed so the other attachments
                                        // continue, and lastElement then waits for each download
                                        // stream to end before that attachment counts as done.
                                        if (err instanceof RxDownloadFile.NoAvailableSpaceOnDevice) {
                                            if (needShowNowAvailableSpaceError) {
                                                needShowNowAvailableSpaceError = false;

                                                NimbusErrorHandler.catchError(err);
                                            }
                                            return Observable.empty();
                                        }
                                        return Observable.error(err);
                                    })
                                    .lastElement()
                                    .flatMapCompletable(progress -> Completable.complete())
                            )
            );
        });
    }

    /**
     * Downloads the given attachments of one note, possibly in parallel, showing a progress line
     * per file. An empty list completes at once. The counter adds up the progress differences
     * reported by all files, and space errors are handled as in
     * downloadAttachmentsForDownloadedNotes.
     */
    public static Completable downloadNoteAttachmentsWithProgress(String workSpaceID, Version version, String parentId, List<SyncAttachmentEntity> attachments) {
        if (attachments.size() == 0) {
            return Completable.complete();
        }

        return Single.just(new AtomicLong(0))
                .flatMapCompletable(counter -> Observable.fromIterable(attachments)
                        .flatMapCompletable(att -> {

                            // The last option argument is false only in header-sync mode and when
                            // the attachment has a non-zero in_list or the note is not V1; in
                            // header mode an attachment with in_list 0 on a V1 note still passes
                            // true.
                            boolean noNeedDownloadPreview = NimbusSDK.getAccountManager().getSyncTypeIsHeader() && (att.in_list != 0 || version != Version.V1);
                            return RxAttachDownloader.Companion.getInstance()
                                    .download(new RxAttachDownloader.Option(workSpaceID, parentId, att.global_id, !noNeedDownloadPreview))
                                    .doOnNext(progress -> {
                                        // The line shows the percent when it is known, then a
                                        // constant symbol and the file's display name.
                                        SyncServiceNotificationManager.tryShowNotificationDetail(
                                                (progress.getPercentProgress() == null ? "" : progress.getPercentProgress() + "%") + new String(Character.toChars(0x1F4CE)) + " " + att.display_name);
                                        needShowNowAvailableSpaceError = true;
                                    })
                                    .onErrorResumeNext(err -> {
                                        if (err instanceof RxDownloadFile.NoAvailableSpaceOnDevice) {
                                            if (needShowNowAvailableSpaceError) {
                                                needShowNowAvailableSpaceError = false;
                                                NimbusErrorHandler.catchError(err);
                                            }
                                            return Observable.empty();
                                        }
                                        return Observable.error(err);
                                    })
                                    .map(progress -> {
                                        counter.set(counter.get() + progress.getDifference());
                                        return counter.get();
                                    })
                                    .flatMapCompletable(progress -> Completable.complete());
                        })
                );
    }

    /**
     * Uploads changed folders and the tag list with its renames for one workspace. In a read-only
     * workspace nothing is sent: the folder DAO callback runs and every tag's pending state is
     * cleared locally. Otherwise everything goes up in one request after a permission check, and
     * on success the synced folders and all tags lose their pending marks.
     * NotesCountLimitException is ignored.
     */
    private static Completable uploadFoldersAndTags(INimbusSyncService service, IWorkSpace workSpace, String username) {
        String globalId = workSpace.getGlobalId();
        boolean canEdit = workSpace.canEdit();

        FolderObjDao fDao = DaoProvider.getFolderObjDao(globalId);
        TagObjDaoImpl tagObjDao = DaoProvider.getTagObjDao(globalId);

        if (!canEdit) {
            // The read-only path runs its DAO calls when this method is called, not at
            // subscription.
            fDao.callAfterUploadExistFoldersOnServerI();

            return Observable.fromIterable(tagObjDao.getUserModels(null))
                    .map(tagObj -> {
                        tagObj.setNeedSync(false);
                        tagObj.setOldTitle(null);
                        return tagObj;
                    })
                    .toList()
                    .toObservable()
                    .flatMapCompletable(tags -> Completable.create(emitter -> {
                        tagObjDao.upSert(tags, () -> {
                            if (!emitter.isDisposed()) {
                                emitter.onComplete();
                            }
                            return null;
                        });
                    }));
        }

        return Single.create((SingleEmitter<Triple<List<AbstractNote>, List<NotesUpdateRequest.RequestBody.RenameTag>, List<String>>> emitter) -> {
            List<AbstractNote> updatedFolders = fDao.getUpdatedFoldersForUploadOnServer();

            List<NotesUpdateRequest.RequestBody.RenameTag> renamedTags = new ArrayList<>();
            Set<String> tagsForSync = new HashSet<>();

            List<TagObj> tagsFromDb = tagObjDao.getVisibleTags();
            // A tag needing sync or any rename causes the whole tag list to be sent; otherwise
            // only changed folders can lead to a request.
            boolean canShowNeedSyncTags = false;
            for (TagObj tObj : tagsFromDb) {
                if (tObj.isRenamed()) {
                    String from = tObj.getOldTitle();
                    String to = tObj.getTitle();
                    renamedTags.add(new NotesUpdateRequest.RequestBody.RenameTag(from, to));
                }

                if (tObj.isNeedSync()) {
                    canShowNeedSyncTags = true;
                }
            }

            if (canShowNeedSyncTags || renamedTags.size() > 0) {
                List<String> tagsForSyncList = new ArrayList<>();
                for (TagObj tObj : tagsFromDb) {
                    if (!tObj.isRemoved()) {
                        tagsForSyncList.add(tObj.getTitle());
                    }
                }

                // The set holds every visible tag not marked removed, and renames then swap old
                // names for new ones. Tags a and b, with b renamed from x, give the set {a, b}: x
                // is removed although absent, and b is added again.
                tagsForSync.addAll(tagsForSyncList);

                for (NotesUpdateRequest.RequestBody.RenameTag reTag : renamedTags) {
                    tagsForSync.remove(reTag.oldtag);
                    tagsForSync.add(reTag.newtag);
                }
            }

            if (!emitter.isDisposed()) {
                emitter.onSuccess(new Triple<>(updatedFolders, renamedTags, new ArrayList<>(tagsForSync)));
            }
        }).flatMapCompletable(data -> {

            List<AbstractNote> updatedFolders = data.component1();
            List<NotesUpdateRequest.RequestBody.RenameTag> renamedTags = data.component2();
            List<String> tagsForSync = data.component3();

            // With nothing to send the step completes without a request or notification.
            if (updatedFolders.size() <= 0 && renamedTags.size() <= 0 && tagsForSync.size() <= 0) {
                return Completable.complete();
            }

            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_uploading_new_folders_and_tags));

            NotesUpdateRequest.RequestBody body = new NotesUpdateRequest.RequestBody(globalId);
            body.storeFolders(updatedFolders);
            body.setRenameTags(renamedTags);
            body.storeTags(tagsForSync);

            return Completable.concatArray(
                    checkWorkSpacePermission(workSpace),
                    uploadNote(body, globalId, username)
                            .flatMapCompletable(res -> Completable.create(emitter -> {
                                try {
                                    // After success, folders still flagged for sync, except those
                                    // under either of the two excluded parent ids, are marked as
                                    // on the server and synced; tags are cleared inside the folder
                                    // upsert callback, so they are saved after the folders.
                                    List<FolderObj> uploadedFolders = fDao.getUserModels(new DaoGetRequest()
                                            .equalTo("needSync", true)
                                            .notEqualTo("parentId", "JESUS_CHRIST")
                                            .notEqualTo("parentId", "ERASED_FROM_TRASH")
                                    );

                                    for (FolderObj fObj : uploadedFolders) {
                                        fObj.realmSet$existOnServer(true);
                                        fObj.realmSet$needSync(false);
                                    }

                                    fDao.upSert(uploadedFolders, () -> {
                                        try {
                                            List<TagObj> tagsFromDb = tagObjDao.getUserModels(null);
                                            for (TagObj tObj : tagsFromDb) {
                                                tObj.setNeedSync(false);
                                                tObj.setOldTitle(null);
                                            }
                                            tagObjDao.upSert(tagsFromDb, () -> {
                                                if (!emitter.isDisposed()) {
                                                    emitter.onComplete();
                                                }
                                                return null;
                                            });
                                        } catch (Exception err) {
                                            if (!emitter.isDisposed()) {
                                                emitter.onError(err);
                                            }
                                        }
                                        return null;
                                    });
                                } catch (Exception err) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(err);
                                    }
                                }
                            }))
                            .onErrorResumeNext(err -> {
                                // A notes-count limit error is ignored here; the pending marks
                                // stay set because the marking step did not run.
                                if (err instanceof NotesCountLimitException) {
                                    return Completable.complete();
                                }
                                return Completable.error(err);
                            })
            );
        });
    }

    /**
     * Uploads the note's attachments that the DAO offers for upload, with attachmentId, when
     * given, added to the id set passed to it. Each file is sent from its encrypted path when the
     * attachment is in encryption, the returned temporary name is saved, and the saved attachment
     * is converted to a sync entity. Uploads may run in parallel, so the list follows completion
     * order rather than the DAO order.
     */
    private static Observable<List<AbstractAttachment>> uploadAddedAttachments(INimbusSyncService service, String parentId, String workSpaceID, String attachmentId) {
        AttachmentObjDao aDao = DaoProvider.getAttachmentObjDao(workSpaceID);

        return Single.create((SingleEmitter<List<AttachmentObj>> emitter) -> {
            Set<String> idsForUpload = new HashSet<>();
            if (!TextUtils.isEmpty(attachmentId)) {
                idsForUpload.add(attachmentId);
            }
            List<AttachmentObj> attachmentsForUpload = aDao.getAvailableAttachmentsForUpload(idsForUpload, parentId);

            if (!emitter.isDisposed()) {
                emitter.onSuccess(attachmentsForUpload);
            }
        }).flatMapObservable(attachments -> Observable.fromIterable(attachments)
                .doOnNext(att -> SyncServiceNotificationManager.tryShowNotificationDetail(new String(Character.toChars(0x1F4CE)) + " " + att.getDisplayName()))
                .flatMapSingle(att -> {
                    String path = att.isInEncryption() ? att.getEncryptedLocalPath() : att.getLocalPath();
                    return NimbusSDK.getApi().uploadFile(path, att.realmGet$extension()).flatMap(
                            tmpName -> Single.create((SingleEmitter<AbstractAttachment> emitter) -> {
                                att.realmSet$tempName(tmpName);
                                aDao.upSert(att, () -> {
                                    SyncAttachmentEntity entity = aDao.convertToSyncAttachmentEntity(att);
                                    if (!emitter.isDisposed()) {
                                        emitter.onSuccess(entity);
                                    }
                                    return null;
                                });
                            })
                    );
                })
                .toList()
                .toObservable()
        );
    }

    /**
     * Uploads the notes needing sync in one workspace, then syncs V2 note bodies. Notes with
     * attachment problems are skipped after one quota event; the others upload their attachments,
     * then the note, then refresh attachment state and sync times. A notes-count limit marks the
     * note and posts an event but lets the rest continue.
     */
    private static Completable uploadNotes(INimbusSyncService service, String workSpaceGlobalId, String username, boolean isBackUpNotes) {
        // The workspace and the DAOs are read when the method is called.
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().get(workSpaceGlobalId);

        NoteObjDao nDao = DaoProvider.getNoteObjDao(workSpaceGlobalId);
        ReminderObjDao rDao = DaoProvider.getReminderObjDao(workSpaceGlobalId);
        AttachmentObjDao aDao = DaoProvider.getAttachmentObjDao(workSpaceGlobalId);
        TodoObjDao tDao = DaoProvider.getTodoObjDao(workSpaceGlobalId);

        return Single.create((SingleEmitter<List<NoteObj>> emitter) -> {

            DaoGetRequest request = new DaoGetRequest()
                    .equalTo("needSync", true)
                    .notEqualTo("parentId", "ERASED_FROM_TRASH")
            ;

            // Candidates are notes flagged for sync, outside the erased marker and not temporary.
            List<NoteObj> notesForUpload = nDao.getUserModels(request.equalTo("isTemp", false));

            Set<String> noteIdSet = new HashSet<>();
            List<AttachmentObj> attachmentsForUpload = aDao.getAvailableAttachmentsForUpload();
            for (AttachmentObj att : attachmentsForUpload) {
                noteIdSet.add(att.realmGet$parentId());
            }

            // Notes owning attachments ready for upload are added even if they are not flagged
            // themselves; the same note can be in both lists, and filterNotesByID is applied to
            // the combined list.
            if (noteIdSet.size() > 0) {
                notesForUpload.addAll(nDao.getUserModels(
                        new DaoGetRequest()
                                .in("globalId", noteIdSet.toArray(new String[0]))
                                .notEqualTo("parentId", "ERASED_FROM_TRASH")
                                .equalTo("isTemp", false)
                ));
            }

            if (!emitter.isDisposed()) {
                emitter.onSuccess(notesForUpload);
            }
        }).flatMapCompletable(notesForUpload ->
                Completable.concatArray(
                        Single.just(SortUtil.INSTANCE.filterNotesByID(notesForUpload))
                                .flatMapCompletable(notesForUpload1 -> {
                                    if (notesForUpload1.size() > 0) {
                                        String countOfNotesForUpload = String.valueOf(notesForUpload1.size());
                                        SyncServiceNotificationManager.showNotification(service, service.getString(R.string.uploading_notes_count, countOfNotesForUpload, countOfNotesForUpload));

                                        List<NoteObj> noteListWithAttacmentsFails = new ArrayList<>();
                                        for (NoteObj noteObj : notesForUpload1) {
                                            if (noteObj.hasAttachmentsAttention()) {
                                                noteListWithAttacmentsFails.add(noteObj);
                                            }
                                        }

                                        // The quota event lists every note with attachment
                                        // problems, and the flag keeps it from being posted again.
                                        if (noteListWithAttacmentsFails.size() > 0) {
                                            long totalAttLimit = workSpace == null ? 0 : workSpace.getLimitAttachmentSize();
                                            boolean isUserWorkSpace = workSpace == null ? false : workSpace.isUserWorkSpace();
                                            if (needShowAttacmentsQuotaSizeError) {
                                                Bus.post(new QuotaLimitException(QuotaLimitException.TYPE.ATTACHMENTS, noteListWithAttacmentsFails, totalAttLimit, isUserWorkSpace));
                                                needShowAttacmentsQuotaSizeError = false;
                                            }
                                        }

                                        // Permission is checked once for all notes; a read-only
                                        // workspace fails the whole upload with
                                        // WorkSpacePermissionError.
                                        return checkWorkSpacePermission(workSpace)
                                                .andThen(Single.just(new AtomicLong(notesForUpload1.size()))
                                                        .flatMapCompletable(counter -> Observable.fromIterable(notesForUpload1)
                                                                .doOnNext(note -> {
                                                                    // The shown count runs down from the total, e.g. 5
                                                                    // then 4 for five notes; notes skipped for
                                                                    // attachment problems are still counted because the
                                                                    // filter comes after this step.
                                                                    SyncServiceNotificationManager.showNotification(service, service.getString(R.string.uploading_notes_count, counter.get() + "", String.valueOf(notesForUpload1.size())));
                                                                    counter.set(counter.longValue() - 1);
                                                                })
                                                                .filter(note -> !note.hasAttachmentsAttention())
                                                                .flatMapCompletable(note -> {

                                                                    // Exceeding the traffic limit throws inside the
                                                                    // mapper, which ends the whole upload with a
                                                                    // QuotaLimitException instead of skipping the note.
                                                                    if (nDao.isNoteMoreTrafficLimit(note.getGlobalId(), workSpaceGlobalId)) {
                                                                        IWorkSpace ws = DaoProvider.getWorkSpaceDao().get(workSpaceGlobalId);

                                                                        long trafficLimit = ws == null ? 0 : ws.getLimitTraffic();
                                                                        boolean isUserSpace = ws == null ? false : ws.isUserWorkSpace();

                                                                        throw new QuotaLimitException(QuotaLimitException.TYPE.TRAFFIC, trafficLimit, isUserSpace);
                                                                    }

                                                                    String noteId = note.getGlobalId();
                                                                    return uploadAddedAttachments(service, noteId, workSpaceGlobalId, null).singleOrError().flatMapCompletable(attachments -> {
                                                                        SyncServiceNotificationManager.tryShowNotificationDetail(note.getTitle());

                                                                        NotesUpdateRequest.RequestBody body = new NotesUpdateRequest.RequestBody(workSpaceGlobalId);
                                                                        // The note is read again at this point rather than
                                                                        // reusing the listed object; if it no longer exists,
                                                                        // the request goes out with no note in it.
                                                                        NoteObj noteToSave = nDao.getUserModel(noteId);

                                                                        if (noteToSave != null) {
                                                                            SyncFullNoteUploadEntity syncNoteObj = noteToSave.getSyncEntity(isBackUpNotes, workSpaceGlobalId, attachments);
                                                                            body.storeNotes(Collections.singletonList(syncNoteObj));
                                                                        }

                                                                        // After success the server's saved-attachment list
                                                                        // updates the local attachments, and
                                                                        // updateNoteSyncTime clears needSync and sets the
                                                                        // sync date from the server's structure.
                                                                        return uploadNote(body, workSpaceGlobalId, username)
                                                                                .flatMapCompletable(res -> Completable.concatArray(
                                                                                        invalidateAttachments(aDao, noteId, res.getResponse()),
                                                                                        updateNoteSyncTime(workSpaceGlobalId, noteId, note.getTextVersion(), true, false))
                                                                                );
                                                                    })
                                                                            .onErrorResumeNext(err -> {
                                                                                // A notes-count limit is absorbed here: the note
                                                                                // gets a sync attention mark, which the body sync
                                                                                // below checks, and a quota event is posted for each
                                                                                // such note.
                                                                                if (err instanceof NotesCountLimitException) {
                                                                                    note.setSyncAttention(true);
                                                                                    nDao.upSert(note);

                                                                                    long totalNoteLimit = workSpace == null ? 0 : workSpace.getLimitNotesCount();
                                                                                    boolean isUserWorkSpace = workSpace == null ? false : workSpace.isUserWorkSpace();

                                                                                    Bus.post(new QuotaLimitException(QuotaLimitException.TYPE.NOTES, totalNoteLimit, isUserWorkSpace));
                                                                                    return Completable.complete();
                                                                                }
                                                                                return Completable.error(err);
                                                                            });
                                                                })
                                                        ));
                                    }
                                    return Completable.complete();
                                }),
                        Completable.create(emitter -> {
                            try {
                                // Without a workspace the body sync is skipped.
                                if (workSpace == null) {
                                    if (!emitter.isDisposed()) {
                                        emitter.onComplete();
                                    }
                                    return;
                                }

                                List<NoteObj> notes = new ArrayList<>();
                                String noteTrash = "trash";
                                String noteRemovedTrash = "ERASED_FROM_TRASH";
                                // Candidates are downloaded, non-temporary V2 notes outside both
                                // trash markers; the loop then keeps those whose text needs sync
                                // and that carry no sync attention mark.
                                List<NoteObj> listUploadNotes = nDao.getUserModels(new DaoGetRequest().equalTo("textVersion", 2).equalTo("isTemp", false).equalTo("isDownloaded", true)
                                        .notEqualTo("parentId", noteRemovedTrash).notEqualTo("parentId", noteTrash));

                                for (NoteObj nObj : listUploadNotes) {
                                    if (nObj.getTextVersion() == Version.V2 && nObj.needSyncTextV2()) {
                                        if (!nObj.hasSyncAttention()) {
                                            notes.add(nObj);
                                        }
                                    }
                                }

                                int totalSize = notes.size();
                                for (NoteObj nObj : notes) {
                                    // The label counts down, e.g. 3/3, 2/3, 1/3 for three notes.
                                    SyncServiceNotificationManager.showNotification(service, service.getString(R.string.text_sync, totalSize + "/" + notes.size()));
                                    try {
                                        // Bodies are synced one by one on this thread with
                                        // blockingAwait; syncNoteBody swallows its own errors, and
                                        // anything thrown anyway is printed so the next note still
                                        // runs.
                                        syncNoteBody(service, nObj, workSpace, nDao).blockingAwait();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    totalSize--;

                                }
                            } catch (Exception err) {
                                if (!emitter.isDisposed()) {
                                    emitter.onError(err);
                                }
                            }

                            if (!emitter.isDisposed()) {
                                emitter.onComplete();
                            }
                        })
                )
        );
    }

    /**
     * Updates local attachments in two DAO steps: first with the attachments the server reports
     * saved, then for renamed attachments; the second starts in the first's callback and the
     * Completable ends in the second's.
     */
    private static Completable invalidateAttachments(AttachmentObjDao aDao, String noteId, NotesUpdateResponse response) {
        return Completable.create(emitter -> {
            aDao.callAfterUploadFullSync(noteId, response.getSavedAttachments(), () -> {
                aDao.callAfterUploadRenamedAttachments(noteId, () -> {
                    if (!emitter.isDisposed()) {
                        emitter.onComplete();
                    }
                    return null;
                });
                return null;
            });
        });
    }

    /**
     * Uploads one note on its own. A note with attachment problems fails with QuotaLimitException
     * at once, after posting it if the flag allows. Otherwise the permission and traffic checks
     * run, attachments go up only for a full upload, and the note is sent and its sync state
     * refreshed. A note missing locally fails with NoNeedUploadSyncException. The note is read
     * when the method is called.
     */
    public static Completable uploadNote(String globalNoteId, String workSpaceGlobalId, boolean fullUpload) {
        String username = NimbusSDK.getAccountManager().getUniqueUserName();

        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().get(workSpaceGlobalId);

        NoteObjDao nDao = DaoProvider.getNoteObjDao(workSpaceGlobalId);
        AttachmentObjDao aDao = DaoProvider.getAttachmentObjDao(workSpaceGlobalId);

        NoteObj note = nDao.getUserModel(globalNoteId);
        if (note != null) {
            if (note.hasAttachmentsAttention()) {
                long totalAttLimit = workSpace == null ? 0 : workSpace.getLimitAttachmentSize();
                boolean isUserWorkSpace = workSpace == null ? false : workSpace.isUserWorkSpace();

                QuotaLimitException exception = new QuotaLimitException(QuotaLimitException.TYPE.ATTACHMENTS, note, totalAttLimit, isUserWorkSpace);
                if (needShowAttacmentsQuotaSizeError) {
                    Bus.post(exception);
                    needShowAttacmentsQuotaSizeError = false;
                }

                return Completable.error(exception);
            }

            return Single.just(note)
                    .flatMapCompletable(n -> checkWorkSpacePermission(workSpace)
                            .andThen(Observable.just(true))
                            .flatMap(b -> {
                                if (nDao.isNoteMoreTrafficLimit(note.getGlobalId(), workSpaceGlobalId)) {
                                    IWorkSpace ws = DaoProvider.getWorkSpaceDao().get(workSpaceGlobalId);

                                    long trafficLimit = ws == null ? 0 : ws.getLimitTraffic();
                                    boolean isUserSpace = ws == null ? false : ws.isUserWorkSpace();

                                    throw new QuotaLimitException(QuotaLimitException.TYPE.TRAFFIC, trafficLimit, isUserSpace);
                                }

                                String noteId = n.getGlobalId();
                                if (fullUpload) {
                                    return uploadAddedAttachments(null, noteId, workSpaceGlobalId, null);
                                } else {
                                    // A partial upload sends the note with an empty attachment
                                    // list.
                                    return Observable.just((List<AbstractAttachment>) new ArrayList<AbstractAttachment>());
                                }
                            })
                            .flatMapCompletable(attachments -> {

                                String noteId = n.getGlobalId();
                                NoteObj noteToSave = nDao.getUserModel(noteId);

                                NotesUpdateRequest.RequestBody body = new NotesUpdateRequest.RequestBody(workSpaceGlobalId);
                                if (noteToSave != null) {
                                    body.storeNotes(Collections.singletonList(noteToSave.getSyncEntity(false, workSpaceGlobalId, attachments)));
                                }

                                return uploadNote(body, workSpaceGlobalId, username)
                                        .doOnError(err -> {
                                            // Unlike uploadNotes, a notes-count limit here marks
                                            // the note and posts the event, but the error still
                                            // reaches the caller.
                                            if (err instanceof NotesCountLimitException && workSpace != null) {
                                                note.setSyncAttention(true);
                                                nDao.upSert(note);

                                                long totalNoteLimit = workSpace.getLimitNotesCount();
                                                boolean isUserWorkSpace = workSpace.isUserWorkSpace();

                                                Bus.post(new QuotaLimitException(QuotaLimitException.TYPE.NOTES, totalNoteLimit, isUserWorkSpace));
                                            }
                                        })
                                        .flatMapCompletable(res -> Completable.concatArray(
                                                invalidateAttachments(aDao, noteId, res.getResponse()),
                                                updateNoteSyncTime(workSpaceGlobalId, noteId, note.getTextVersion(), true, false))
                                        );
                            })
                    );
        }

        return Completable.error(new NoNeedUploadSyncException());
    }

    /**
     * Sends one update request. An empty workspace id is replaced by the default workspace's id
     * for the request only; the attachment DAO still uses the id given. The returned workspace is
     * stored, attachments the server could not find are deleted locally, and then the response is
     * emitted.
     */
    private static Single<UpdatedWorkSpace> uploadNote(NotesUpdateRequest.RequestBody body, String workSpaceGlobalId, String username) {
        return NimbusSDK.getApi().updateNotes(body, TextUtils.isEmpty(workSpaceGlobalId) ?
                DaoProvider.getWorkSpaceDao().getDefault().getGlobalId() : workSpaceGlobalId)
                .doOnSuccess(res -> {
                    WorkSpaceObj newWS = WorkSpaceObj.entityToDao(res.getWorkSpace(), username);
                    DaoProvider.getWorkSpaceDao().upSert(newWS);
                })
                .flatMap(res -> Completable.create(emitter -> {
                    AttachmentObjDao attachmentDao = DaoProvider.getAttachmentObjDao(workSpaceGlobalId);
                    attachmentDao.deleteRemovedItemsDownloadedFromServer(res.getResponse().getNotFoundedAttachments(), () -> {
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                        return null;
                    });
                }).andThen(Single.just(res))
        );
    }

    /**
     * Uploads one attachment of a note with the least note data. Attachment problems fail at once,
     * without a bus event. The entity sent holds the note id, its parent id, the uploaded
     * attachments and any renamed ones. The sync time refresh afterwards passes resetSyncStatus
     * false, so the note keeps its needSync flag and stays selectable by uploadNotes.
     */
    public static Completable uploadNoteAttach(String workSpaceGlobalId, String noteId, String attachId, int attchPosition) {
        String username = NimbusSDK.getAccountManager().getUniqueUserName();

        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().get(workSpaceGlobalId);

        NoteObjDao nDao = DaoProvider.getNoteObjDao(workSpaceGlobalId);
        AttachmentObjDao aDao = DaoProvider.getAttachmentObjDao(workSpaceGlobalId);

        NoteObj note = nDao.getUserModel(noteId);

        if (note != null) {
            if (note.hasAttachmentAttention(attachId, workSpace)) {
                long totalAttLimit = workSpace == null ? 0 : workSpace.getLimitAttachmentSize();
                boolean isUserWorkSpace = workSpace == null ? false : workSpace.isUserWorkSpace();
                QuotaLimitException exception = new QuotaLimitException(QuotaLimitException.TYPE.ATTACHMENTS, note, totalAttLimit, isUserWorkSpace);
                return Completable.error(exception);
            }

            return Single.just(note)
                    .flatMapCompletable(n -> checkWorkSpacePermission(workSpace)
                            .andThen(Observable.just(true))
                            .flatMapCompletable(b -> {
                                if (nDao.isNoteMoreTrafficLimitWithAttach(note.getGlobalId(), workSpaceGlobalId, attachId)) {
                                    IWorkSpace ws = DaoProvider.getWorkSpaceDao().get(workSpaceGlobalId);

                                    long trafficLimit = ws == null ? 0 : ws.getLimitTraffic();
                                    boolean isUserSpace = ws == null ? false : ws.isUserWorkSpace();

                                    throw new QuotaLimitException(QuotaLimitException.TYPE.TRAFFIC, trafficLimit, isUserSpace);
                                }

                                String parentId = n.getGlobalId();

                                return uploadAddedAttachments(null, noteId, workSpaceGlobalId, attachId)
                                        .flatMapCompletable(attachments -> {
                                            SyncFullNoteUploadEntity syncNoteObj = new SyncFullNoteUploadEntity(parentId, note.getParentId());
                                            syncNoteObj.addAttachments(attachments);
                                            syncNoteObj.addAttachments(aDao.getRenamedAttachmentsForUploadOnServer(parentId));

                                            NotesUpdateRequest.RequestBody body = new NotesUpdateRequest.RequestBody(workSpaceGlobalId);
                                            body.storeNotes(Collections.singletonList(syncNoteObj));
                                            return uploadNote(body, workSpaceGlobalId, username)
                                                    .doOnError(err -> {
                                                        if (err instanceof NotesCountLimitException && workSpace != null) {
                                                            note.setSyncAttention(true);
                                                            nDao.upSert(note);

                                                            long totalNoteLimit = workSpace.getLimitNotesCount();
                                                            boolean isUserWorkSpace = workSpace.isUserWorkSpace();

                                                            Bus.post(new QuotaLimitException(QuotaLimitException.TYPE.NOTES, totalNoteLimit, isUserWorkSpace));
                                                        }
                                                    })
                                                    .flatMapCompletable(res -> Completable.concatArray(
                                                            invalidateAttachments(aDao, parentId, res.getResponse()),
                                                            updateNoteSyncTime(workSpaceGlobalId, parentId, note.getTextVersion(), false, false)));
                                        });
                            })
                    );
        }
        return Completable.error(new NoNeedUploadSyncException());
    }

    /**
     * Uploads the workspace's new encryption keys after a permission check and lets the DAO record
     * the upload, discarding the DAO's result. The list is read when the method is called, and
     * with no keys no request is made.
     */
    private static Completable uploadNewEncryptionKeys(IWorkSpace workSpace) {
        KeyObjDao keyObjDao = DaoProvider.getKeyObjDao(workSpace.getGlobalId());
        List listFolderForSync = keyObjDao.getEncryptionKeysForUploadOnServer();

        if (listFolderForSync.size() > 0) {
            return checkWorkSpacePermission(workSpace)
                    .andThen(NimbusSDK.getApi().updateEncryptionKeys(listFolderForSync, workSpace.getGlobalId())
                            .map(res -> keyObjDao.callAfterUploadNewEncryptionKeysOnServerI())
                    )
                    .flatMapCompletable(isWorked -> Completable.complete());
        }

        return Completable.complete();
    }

    /**
     * Sends local deletions of notes, folders, attachments and tags in one request, then clears
     * the trash locally. In a read-only workspace nothing is sent and the trash is cleared locally
     * at once. Erased notes are sent only if they exist on the server and still need sync.
     */
    private static Completable uploadRemovedItems(INimbusSyncService service, IWorkSpace workSpace, String username) {
        String workSpaceID = workSpace.getGlobalId();

        FolderObjDao fDao = DaoProvider.getFolderObjDao(workSpaceID);
        NoteObjDao nDao = DaoProvider.getNoteObjDao(workSpaceID);
        AttachmentObjDao aDao = DaoProvider.getAttachmentObjDao(workSpaceID);
        TagObjDaoImpl tagObjDao = DaoProvider.getTagObjDao(workSpaceID);

        if (!workSpace.canEdit()) {
            return clearTrash(nDao, fDao, aDao, tagObjDao);
        }

        return Single.create((SingleEmitter<List<String>> emitter) -> {
            List<String> notesForRemoveIds = new ArrayList<>();
            List<NoteObj> notesForRemove = nDao.getUserModels(new DaoGetRequest().equalTo("parentId", "ERASED_FROM_TRASH").equalTo("existOnServer", true).equalTo("needSync", true));
            for (NoteObj an : notesForRemove) {
                notesForRemoveIds.add(an.getGlobalId());
            }

            if (!emitter.isDisposed()) {
                emitter.onSuccess(notesForRemoveIds);
            }
        }).flatMapCompletable(notesForRemoveIds -> Single.create((SingleEmitter<Triple<List<String>, List<String>, List<String>>> emitter) -> {
            List<String> foldersForRemoveIds = fDao.getErasedFromTrashFoldersForUploadOnServer();
            List<String> attachmentsForRemoveIds = aDao.getErasedAttachmentsForUploadOnServer();

            List<String> tagForSyncList = new ArrayList<>();
            List<TagObj> tetRemove = tagObjDao.getAllTags();
            for (TagObj tObj : tetRemove) {
                if (tObj.isRemoved()) {
                    tagForSyncList.add(tObj.getTitle());
                }
            }

            if (!emitter.isDisposed()) {
                emitter.onSuccess(new Triple<>(foldersForRemoveIds, attachmentsForRemoveIds, tagForSyncList));
            }
        }).flatMapCompletable(triple -> {

            List<String> foldersForRemoveIds = triple.component1();
            List<String> attachmentsForRemoveIds = triple.component2();
            List<String> tagForSyncList = triple.component3();

            // With nothing to delete the step completes without a request.
            if (foldersForRemoveIds.size() <= 0 && notesForRemoveIds.size() <= 0 && attachmentsForRemoveIds.size() <= 0 && tagForSyncList.size() <= 0) {
                return Completable.complete();
            }

            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_uploading_removed_items));

            NotesUpdateRequest.RequestBody body = new NotesUpdateRequest.RequestBody(workSpaceID);
            body.removeFolders(foldersForRemoveIds);
            body.removeNotes(notesForRemoveIds);
            body.removeAttachements(attachmentsForRemoveIds);
            body.removeTags(tagForSyncList);

            // The local trash is cleared only after the request succeeds; a notes-count limit
            // error is ignored, and the trash then stays as it is.
            return Completable.concatArray(
                    checkWorkSpacePermission(workSpace),
                    uploadNote(body, workSpaceID, username)
                            .flatMapCompletable(res -> clearTrash(nDao, fDao, aDao, tagObjDao)))
                    .onErrorResumeNext(err -> {
                        if (err instanceof NotesCountLimitException) {
                            return Completable.complete();
                        }
                        return Completable.error(err);
                    });
        }));
    }

    /**
     * Deletes locally every note under the erased marker, whether or not it was sent, runs the
     * folder and attachment DAO steps for erased items with empty callbacks, and deletes the tags
     * marked removed. Errors end the Completable with that error.
     */
    private static Completable clearTrash(NoteObjDao nDao, FolderObjDao fDao, AttachmentObjDao aDao, TagObjDaoImpl tagObjDao) {
        return Completable.create(emitter -> {
            try {
                List<NoteObj> notesForRemove = nDao.getUserModels(new DaoGetRequest().equalTo("parentId", "ERASED_FROM_TRASH"));
                nDao.deleteNotes(notesForRemove, true);
                fDao.callAfterUploadErasedFromTrashFoldersOnServerI(() -> null);
                aDao.callAfterUploadErasedAttachmentsOnServerI(() -> null);

                List<TagObj> tetRemove = new ArrayList<>();
                List<TagObj> tagObjs = tagObjDao.getAllTags();
                for (TagObj tObj : tagObjs) {
                    if (tObj.isRemoved()) {
                        tetRemove.add(tObj);
                    }
                }
                tagObjDao.delete(tetRemove);

                if (!emitter.isDisposed()) {
                    emitter.onComplete();
                }
            } catch (Exception err) {
                if (!emitter.isDisposed()) {
                    emitter.onError(err);
                }
            }
        });
    }

    /**
     * Copies the server's per-field timestamps of one note into the local note. The global id,
     * date added, text version and text attachment times use systemDate, the maximum field time,
     * and the date updated time uses the entity's date_updated. Any failure, including that of the
     * request, is turned into completion by onErrorComplete, so uploads never fail because of this
     * follow-up.
     */
    public static Completable updateNoteSyncTime(String workSpaceGlobalId, String noteId, Version textVersion, boolean resetSyncStatus, boolean updateTextTime) {
        return NimbusSDK.getApi().getNoteStructure(workSpaceGlobalId, noteId)
                .flatMapCompletable(data -> Completable.create(emitter -> {
                    NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(workSpaceGlobalId);
                    NoteObj note = noteObjDao.getUserModel(noteId);
                    if (note != null) {
                        try {
                            FieldsUpdate fields = data.first;
                            long systemDateUpdated = data.second.date_updated;
                            long systemDate = fields.getMaxUpdateTime(textVersion == Version.V1);

                            Long parentIdLastUpdateTime = getUpdateDate(fields.parent_id);
                            Long rootParentIdLastUpdateTime = getUpdateDate(fields.root_parent_id);
                            Long dateAddedLastUpdateTime = systemDate;
                            Long dateUpdatedLastUpdateTime = systemDateUpdated;
                            Long previewIdLastUpdateTime = getUpdateDate(fields.preview);
                            Long typeLastUpdateTime = getUpdateDate(fields.type);
                            Long roleLastUpdateTime = getUpdateDate(fields.role);
                            Long titleLastUpdateTime = getUpdateDate(fields.title);
                            Long urlLastUpdateTime = getUpdateDate(fields.url);
                            Long latLastUpdateTime = getUpdateDate(fields.location_lat);
                            Long lngLastUpdateTime = getUpdateDate(fields.location_lng);
                            Long sharedLastUpdateTime = getUpdateDate(fields.shared);
                            Long favoriteLastUpdateTime = getUpdateDate(fields.favorite);
                            Long editLastUpdateTime = getUpdateDate(fields.editnote);
                            Long encryptedLastUpdateTime = getUpdateDate(fields.is_encrypted);
                            Long colorLastUpdateTime = getUpdateDate(fields.color);
                            Long shortPartLastUpdateTime = getUpdateDate(fields.text_short);
                            Long tagsLastUpdateTime = getUpdateDate(fields.tags);
                            Long attachInListLastUpdateTime = getUpdateDate(fields.attachmentsInListCount);
                            Long todoAmountLastUpdateTime = getUpdateDate(fields.todo);
                            Long textVersionLastUpdateTime = systemDate;
                            Long attachementLastUpdateTime = systemDate;
                            Long textLastUpdateTime = getUpdateDate(fields.text);
                            Long reminderLastUpdateTime = getUpdateDate(fields.reminder);
                            Long attachmentsLastUpdateTime = getUpdateDate(fields.attachments);

                            note.setGlobalIdUpdateTime(systemDate);
                            note.setParentIdUpdateTime(parentIdLastUpdateTime);
                            note.setRootParentIdUpdateTime(rootParentIdLastUpdateTime);
                            note.setDateAddedUpdateTime(dateAddedLastUpdateTime);
                            note.setDateUpdatedUpdateTime(dateUpdatedLastUpdateTime);
                            note.setPreviewUpdateTime(previewIdLastUpdateTime);
                            note.setTypeUpdateTime(typeLastUpdateTime);
                            note.setRoleUpdateTime(roleLastUpdateTime);
                            note.setTitleUpdateTime(titleLastUpdateTime);
                            note.setUrlUpdateTime(urlLastUpdateTime);
                            note.setLocationLatUpdateTime(latLastUpdateTime);
                            note.setLocationLngUpdateTime(lngLastUpdateTime);
                            note.setSharedUpdateTime(sharedLastUpdateTime);
                            note.setFavoriteUpdateTime(favoriteLastUpdateTime);
                            note.setEditNoteUpdateTime(editLastUpdateTime);
                            note.setEncryptUpdateTime(encryptedLastUpdateTime);
                            note.setColorUpdateTime(colorLastUpdateTime);
                            note.setShortTextUpdateTime(shortPartLastUpdateTime);
                            note.setTagsUpdateTime(tagsLastUpdateTime);
                            note.setAttacmentInListCountUpdateTime(attachInListLastUpdateTime, attachInListLastUpdateTime);
                            note.setTodoCountUpdateTime(todoAmountLastUpdateTime, todoAmountLastUpdateTime);
                            note.setTextVersionUpdateTime(textVersionLastUpdateTime);
                            note.setTextAttacmentGlobalIdUpdateTime(attachementLastUpdateTime);
                            note.refreshReminderUpdateTime(reminderLastUpdateTime);
                            note.refreshAttachmentsUpdateTime(attachmentsLastUpdateTime);
                            note.setExistOnServer(true);
                            note.setSyncAttention(false);

                            // With resetSyncStatus needSync is cleared and the sync date becomes
                            // one past systemDate, as in refreshNoteBody; systemDate 7000 gives
                            // 7001.
                            if (resetSyncStatus) {
                                note.setNeedSync(false);
                                note.setSyncDate(systemDate + 1);
                            }

                            // updateTextTime picks the two-argument text time setter, used after a
                            // body sync, instead of the one-argument form.
                            if (updateTextTime) {
                                note.setTextUpdateTime(textLastUpdateTime, textLastUpdateTime);
                            } else {
                                note.setTextUpdateTime(textLastUpdateTime);
                            }

                            noteObjDao.upSert(note, () -> {
                                if (!emitter.isDisposed()) {
                                    emitter.onComplete();
                                }
                                return null;
                            });

                        } catch (Exception e) {
                            if (!emitter.isDisposed()) {
                                emitter.onError(e);
                            }
                        }
                    } else {
                        // A note missing locally is skipped and the step completes.
                        if (!emitter.isDisposed()) {
                            emitter.onComplete();
                        }
                    }
                }))
                .onErrorComplete();
    }

    /**
     * On the backup path, each downloaded, non-temporary note not flagged for sync is checked on
     * the server, possibly in parallel. A note the server lacks is marked as not on the server and
     * as needing sync, and its attachments lose their temporary name and attached flag.
     */
    private static Completable forceUpdateNotesNotExistingOnServer(INimbusSyncService service, String workSpaceGlobalId) {
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(workSpaceGlobalId);

        return Single.create((SingleEmitter<List<NoteObj>> emitter) -> {

            DaoGetRequest request = new DaoGetRequest();
            List<NoteObj> notes = noteObjDao.getUserModels(request
                    .equalTo("isTemp", false)
                    .equalTo("isDownloaded", true)
                    .equalTo("needSync", false));

            if (!emitter.isDisposed()) {
                emitter.onSuccess(notes);
            }
        }).flatMapCompletable(notes -> Observable.fromIterable(notes)
                .flatMapCompletable(note -> NimbusSDK.getApi().isNoteExistOnServer(note.getGlobalId(), workSpaceGlobalId)
                        .flatMapSingle(res -> {
                            if (res) {
                                return Single.just(true);
                            } else {
                                return Single.create(emitter -> {
                                    note.setExistOnServer(false);
                                    note.setNeedSync(true);
                                    noteObjDao.upSert(note, () -> {
                                        if (!emitter.isDisposed()) {
                                            emitter.onSuccess(false);
                                        }
                                        return null;
                                    });
                                });
                            }
                        })
                        .flatMapCompletable(isExist -> {

                            if (!isExist) {
                                return forceUpdateAttachmentsNotExistingOnServer(note.getGlobalId(), workSpaceGlobalId);
                            }

                            return Completable.complete();
                        }))
        );
    }

    /**
     * Flags every custom folder as needing sync without asking the server, so the following
     * fastUpload sends them all; each folder is saved separately.
     */
    private static Completable forceUpdateFoldersNotExistingOnServer(INimbusSyncService service, String workSpaceGlobalId) {
        return Observable.just(DaoProvider.getFolderObjDao(workSpaceGlobalId))
                .flatMapCompletable(fDao -> Observable.fromIterable(fDao.getCustomUserFolders())
                        .flatMapCompletable(ff -> Completable.create(emitter -> {
                            ff.realmSet$needSync(true);
                            fDao.upSert(ff, () -> {
                                if (!emitter.isDisposed()) {
                                    emitter.onComplete();
                                }
                                return null;
                            });
                        })));
    }

    /**
     * Clears the temporary upload name and the attached flag of every attachment of the note,
     * saving each one separately.
     */
    private static Completable forceUpdateAttachmentsNotExistingOnServer(String parentId, String workSpaceGlobalId) {
        return Observable.just(DaoProvider.getAttachmentObjDao(workSpaceGlobalId))
                .flatMapCompletable(fDao -> Observable.fromIterable(fDao.getNoteAttachments(parentId))
                        .flatMapCompletable(ff -> Completable.create(emitter -> {
                            ff.realmSet$tempName(null);
                            ff.realmSet$isAttachedToNote(false);
                            fDao.upSert(ff, () -> {
                                if (!emitter.isDisposed()) {
                                    emitter.onComplete();
                                }
                                return null;
                            });
                        })));
    }

    /**
     * Passes for a missing or editable workspace and fails with WorkSpacePermissionError carrying
     * CAN_EDIT otherwise. The check uses the workspace object as given, with no new lookup.
     */
    private static Completable checkWorkSpacePermission(IWorkSpace workSpace) {
        if (workSpace == null) {
            return Completable.complete();
        }

        if (workSpace.canEdit()) {
            return Completable.complete();
        }

        WorkSpacePermissionError exception = new WorkSpacePermissionError(Privilege.CAN_EDIT);
        return Completable.error(exception);
    }

    /**
     * Preloads remote preview images of the merged notes through Glide. The action blocks until
     * each note's preview callback has fired; submit does not wait for the image, so loads may
     * still be running when the step completes. Any setup error is printed and the note counts as
     * done.
     */
    private static Completable updateNotesPreview(List<NoteObj> notes) {
        return Completable.fromAction(() -> {
            String sessionId = NimbusSDK
                    .getAccountManager()
                    .getAccountSession()
                    .getSessionId();

            // The target width comes from AppConf's maximum view holder width, and images are
            // downsampled to fit inside it.
            int previewLimitSize = AppConf.get().getNoteViewHolderMaxWidth();
            Flowable.fromIterable(notes)
                    .flatMapCompletable(n -> Completable.create(emitter -> {
                        n.getPreviewImage(path -> {
                            try {
                                // Only paths starting with http, which includes https, are loaded,
                                // with the session id sent as a request header; other paths are
                                // skipped.
                                if (path.startsWith("http")) {
                                    Glide.with(App.getGlobalAppContext())
                                            .load(new GlideUrl(path, new LazyHeaders.Builder()
                                                    .addHeader("EverHelper-Session-ID", sessionId)
                                                    .build()
                                            ))
                                            .downsample(DownsampleStrategy.CENTER_INSIDE)
                                            .override(previewLimitSize, Integer.MIN_VALUE)
                                            .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                                            .fitCenter()
                                            .submit();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (!emitter.isDisposed()) {
                                emitter.onComplete();
                            }
                            return null;
                        });
                    })).blockingAwait();
        });
    }

    /**
     * Shows a notification and then hands the session id to the SDK's user info handler; the
     * session id is read when the method is called.
     */
    private static Completable updateUserInfo(INimbusSyncService service) {
        return Completable.fromAction(() -> {
            SyncServiceNotificationManager.showNotification(service, service.getString(R.string.sync_downloading_user_metadata));
        }).andThen(NimbusSDK.getApi().handleUserInfo(NimbusSDK.getAccountManager().getAccountSession().getSessionId()));
    }

    /**
     * Ends the session on the server; the API clears the local session and ignores server errors,
     * so this always emits true.
     */
    public static Observable<Boolean> logout() {
        return NimbusSDK.getApi().logout()
                .andThen(Observable.just(true));
    }

    /**
     * Requests feature trial data for the key "bcr" in the current workspace, or with an empty id
     * when there is none, and discards the result; a failed request fails the step.
     */
    public static Completable getBusinessCardFeatureTrialsInfo(INimbusSyncService service) {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        String workSpaceID = workSpace != null ? workSpace.getGlobalId() : "";
        return NimbusSDK.getApi()
                .getFeatureTrials("bcr", workSpaceID)
                .flatMapCompletable(r -> Completable.complete());
    }

    /**
     * Searches the current workspace on the server. Each hit note gives one extended item with its
     * excerpt; each attachment hit gives an attachment item after it. Filtering against the local
     * notes is left to the caller.
     */
    public static Observable<List<SearchItem>> notesSearch(String query) {
        // Without a current workspace the result is an empty list and no request is sent.
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        if (workSpace == null) {
            return Observable.just(new ArrayList<>());
        }
        return NimbusSDK.getApi().searchNotes(query, workSpace.getGlobalId())
                .map(res -> {
                    List<SearchItem> items = new ArrayList<>();
                    // A total of 0 gives an empty list.
                    if (res.body.getTotalAmount() > 0) {
                        Map<String, String> excerpts = res.body.getExcerpts();
                        Map<String, List<String>> matches = res.body.getMatches();
                        Set<String> globalIds = res.body.getGlobalIds();
                        // Attachment excerpts are fetched with blocking calls inside map, on the
                        // thread that delivers the search result.
                        List<SearchAttachment> attachInfo = getAnnotationAttachmentsInfo(workSpace.getGlobalId(), res.body.getAnnotations());
                        // Notes hit only through their attachments are added to the id set so they
                        // also get an item.
                        for (SearchAttachment inf : attachInfo) {
                            globalIds.add(inf.noteGlobalId);
                        }
                        for (String globalId : globalIds) {
                            SearchItem note = SearchItem.newExtendedNote(globalId);
                            items.add(note);
                            // Matches are copied only when the map exists and has the id; empty
                            // excerpts are not set.
                            if (matches != null && matches.containsKey(globalId)) {
                                note.matches = matches.get(globalId).toArray(new String[0]);
                            }
                            if (excerpts != null && excerpts.containsKey(globalId) && !TextUtils.isEmpty(excerpts.get(globalId))) {
                                note.excerpt = excerpts.get(globalId);
                            }
                            // Each attachment hit of this note becomes an item right after the
                            // note item, and the note records it and is marked extendable. Ids
                            // {n1} with an annotation on n1's attachment a1 yield the items n1,
                            // a1.
                            for (SearchAttachment inf : attachInfo) {
                                if (!inf.getNoteId().equals(globalId)) continue;
                                SearchItem att = SearchItem.newExtendedAttachment(globalId, inf.getGlobalId());
                                att.type = inf.getType();
                                att.displayName = inf.attachment.display_name;
                                att.excerpt = inf.getExcerpt();
                                items.add(att);
                                note.attachments.add(new SearchItem.Attachment(inf.getGlobalId(), globalId, false));
                                note.canExtended = true;
                                note.hasTextAttachments = true;
                            }
                        }
                    }
                    return items;
                }).toObservable();
    }

    /**
     * Searches a workspace and returns results only for notes in availableNotesSet, each with its
     * matches, excerpt and attachment hits. An empty workspace id returns an empty list without a
     * request.
     */
    public static Single<List<ServerSearchResultNote>> notesSearch(String term, String workSpaceId, Set<String> availableNotesSet) {
        if (TextUtils.isEmpty(workSpaceId)) {
            return Single.just(new ArrayList<>());
        }

        return NimbusSDK.getApi().searchNotes(term, workSpaceId)
                .map(res -> {
                    List<ServerSearchResultNote> notes = new ArrayList<>();

                    if (res.body.getTotalAmount() > 0) {
                        List<NotesSearchResponse.Body.Annotation> annotations = res.body.getAnnotations();
                        Map<String, String> excerpts = res.body.getExcerpts();
                        Map<String, List<String>> matches = res.body.getMatches();

                        Set<String> notesGlobalIds = res.body.getGlobalIds();
                        List<SearchAttachment> attachInfo = getAnnotationAttachmentsInfo(workSpaceId, annotations);

                        for (SearchAttachment inf : attachInfo) {
                            notesGlobalIds.add(inf.noteGlobalId);
                        }


                        for (String gloabalID : notesGlobalIds) {
                            // Ids outside availableNotesSet are dropped, including those added
                            // from attachment hits.
                            if (availableNotesSet.contains(gloabalID)) {
                                ServerSearchResultNote sNote = new ServerSearchResultNote(term, gloabalID);
                                notes.add(sNote);

                                if (matches.containsKey(gloabalID)) {
                                    sNote.setMatches(matches.get(gloabalID));
                                }

                                if (excerpts.containsKey(gloabalID)) {
                                    sNote.setExcerpt(excerpts.get(gloabalID));
                                }

                                for (SearchAttachment attInf : attachInfo) {
                                    if (attInf.getNoteId().equals(gloabalID)) {
                                        ServerSearchResultNoteAttachment sAttIfm = new ServerSearchResultNoteAttachment(
                                                attInf.getGlobalId(),
                                                attInf.getNoteId(),
                                                attInf.attachment.display_name,
                                                attInf.getExcerpt());

                                        sNote.addAttachment(sAttIfm);
                                    }
                                }
                            }
                        }
                    }

                    return notes;
                });
    }

    /**
     * Collects the attachment ids of the annotations, asks the server for their excerpts and pairs
     * each excerpt with every annotation of the same attachment, so an attachment with two
     * annotations gives two entries. It blocks the calling thread twice, once for the id list and
     * once for the request.
     */
    private static List<SearchAttachment> getAnnotationAttachmentsInfo(String workSpaceId, List<NotesSearchResponse.Body.Annotation> annotations) {
        List<String> attachmentIds = Observable.fromIterable(annotations).map(NotesSearchResponse.Body.Annotation::getAttachmentGlobalId).toList().blockingGet();

        return NimbusSDK.getApi().notesGetAnnotationsExcerpts(workSpaceId, attachmentIds)
                .map(ress -> {
                    List<SearchAttachment> res = new ArrayList<>();
                    // A null response, body or item list gives no entries.
                    if (ress != null && ress.body != null && ress.body.items != null) {

                        for (NotesGetAnnotationsExcerptsResponse.Body.AnnotationExcerptItem item : ress.body.items) {

                            String id = item.attachment.global_id;

                            for (NotesSearchResponse.Body.Annotation anot : annotations) {

                                if (anot.getAttachmentGlobalId().equals(id)) {
                                    res.add(new SearchAttachment(item.excerpt, anot.getType(), anot.getNoteGlobalId(), item.attachment));
                                }
                            }
                        }
                    }

                    return res;
                })
                .blockingLast();
    }

    /**
     * Builds highlight boxes for OCR attachments only. A detected word of three or more characters
     * matches when its first three lowercase characters occur in the query, e.g. "Invoice" gives
     * "inv", found in "invoice total". The same list gathers results across all attachments, so
     * each emission holds every match found so far.
     */
    public static Observable<List<SearchItem.Attachment>> fillAttachmentAnnotations(String query, List<SearchItem.Attachment> attachments) {
        final List<SearchItem.Attachment> newAttachments = new ArrayList<>();
        return Observable.fromIterable(attachments)
                .filter(attachment -> attachment.isOcr)
                .flatMap(attachment -> NimbusSDK.getApi().getAttachmentAnnotation(attachment))
                .map(annotationItem -> {
                    for (Annotation.TextDetailedElement item : annotationItem.body.annotation.textDetailed) {
                        if (item.description.length() >= 3 && query.contains(item.description.toLowerCase().substring(0, 3))) {
                            SearchItem.Attachment newAttachment = new SearchItem.Attachment(annotationItem.attachment.attachmentGlobalId, annotationItem.attachment.noteGlobalId, true);
                            newAttachment.type = "ocr";
                            newAttachment.word = item.description;
                            // Corner 0 is taken as top-left, 1 top-right, 2 bottom-right and 3
                            // bottom-left, and each moves outward by 2 on both axes; a top-left
                            // corner at (10, 20) becomes (8, 18).
                            newAttachment.leftTop = new SearchItem.Attachment.Poly(item.poly[0].x - 2, item.poly[0].y - 2);
                            newAttachment.rightTop = new SearchItem.Attachment.Poly(item.poly[1].x + 2, item.poly[1].y - 2);
                            newAttachment.rigthBottom = new SearchItem.Attachment.Poly(item.poly[2].x + 2, item.poly[2].y + 2);
                            newAttachment.leftBottom = new SearchItem.Attachment.Poly(item.poly[3].x - 2, item.poly[3].y + 2);
                            newAttachments.add(newAttachment);
                        }
                    }
                    return newAttachments;
                });
    }

    /**
     * Returns the OCR text of one attachment. A NimbusException with the NOT_FOUND code becomes
     * OsrTextNotFoundException; every other failure, including a stream with no item, becomes
     * OsrFailException.
     */
    public static Single<String> getAttachmentAnnotation(String attachId) {
        return NimbusSDK.getApi().getAttachmentAnnotation(attachId)
                .map(annotations -> annotations.text)
                .singleOrError()
                .onErrorResumeNext(throwable -> {
                    if (throwable instanceof NimbusException && ((NimbusException) throwable).getError().getErrorCode() == NimbusError.NOT_FOUND.getErrorCode()) {
                        return Single.error(new OsrTextNotFoundException());
                    }
                    return Single.error(new OsrFailException());
                });
    }

    /**
     * Pairs one attachment excerpt with the annotation type, the id of the note owning the
     * attachment and the server attachment entity; getGlobalId reads the id from that entity.
     */
    private static class SearchAttachment {
        private String excerpt;
        private String type;
        private String noteGlobalId;
        private SyncAttachmentEntity attachment;

        public SearchAttachment(String excerpt, String type, String noteGlobalId, SyncAttachmentEntity attachment) {
            this.excerpt = excerpt;
            this.type = type;
            this.noteGlobalId = noteGlobalId;
            this.attachment = attachment;
        }

        public String getGlobalId() {
            return attachment.global_id;
        }

        public String getNoteId() {
            return noteGlobalId;
        }

        public String getType() {
            return type;
        }

        public String getExcerpt() {
            return excerpt;
        }
    }
}
