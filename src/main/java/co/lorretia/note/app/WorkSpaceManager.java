/*
 * Switches the app between workspaces and answers permission questions about the current one. Each
 * workspace's notes live in their own Realm file. Its configuration is built once per file name
 * and kept in a static cache. getRealm and getCurrentRealm open instances from that cache;
 * getCurrentRealm picks the file by the current workspace id held by the SDK's account manager. A
 * switch stops sync, sets that id, creates the work folders in the background, posts a
 * WorkSpaceChangeEvent and can restart sync. The permission checks read the current workspace from
 * the workspace DAO, through a callback or synchronously, and most of them allow the action when
 * there is no current workspace.
 */
package co.lorretia.note.app;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.DBHelper;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.migration.Nimbus4xMigration;
import co.lorretia.note.db.modules.BaseDbModule;
import co.lorretia.note.db.tables.FolderObj;
import co.lorretia.note.utils.event_bus.WorkSpaceChangeEvent;
import co.lorretia.note.utils.sync.SyncManager;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public class WorkSpaceManager {

    public static boolean isRealmInitialized = false;
    /** The notes databases' schema, which Nimbus4xMigration brings older files up to. */
    private static final long NOTES_SCHEMA_VERSION = 11;
    /**
     * Keyed by database file name, not by workspace id, so ids that resolve to the same file share
     * one RealmConfiguration. getCache returns this live map, so clearing or changing it through
     * the getter changes what later calls reuse.
     */
    private static Map<String, RealmConfiguration> cache = new HashMap<>();

    /**
     * After clearing, the next getRealm call for each workspace builds a new configuration.
     */
    public static void clearCache() {
        getCache().clear();
    }

    public static Map<String, RealmConfiguration> getCache() {
        return cache;
    }

    public static void disableOffLineAccount() {
        DaoProvider.getWorkSpaceDao().disableOfflineAccount();
    }

    /**
     * Stores the workspace of the offline account, whose notes live in the default notes database.
     */
    public static void enableOffLineAccount() {
        DaoProvider.getWorkSpaceDao().enableOfflineAccount(() -> null);
    }

    /**
     * The notes database of the current workspace. Each call takes a reference the caller may
     * close; the DAOs keep theirs.
     */
    public static Realm getCurrentRealm() {
        return getRealm(NimbusSDK.getAccountManager().getCurrentWorkSpaceID());
    }

    /**
     * The notes database of a workspace, by its local id: the default (and offline) workspace's
     * is NimbusNoteDB4.realm, any other's NimbusNoteDB4_&lt;id&gt;.realm.
     */
    public static Realm getRealm(String workSpaceId) {
        return Realm.getInstance(getNotesConfiguration(workSpaceId));
    }

    /**
     * Synchronized on the class, so two threads opening the same workspace for the first time
     * don't each build and store a configuration. The file name comes from
     * DBHelper.NIMBUS_NOTE_DB4: a null or empty id gives NimbusNoteDB4.realm, and id "7" gives
     * NimbusNoteDB4_7.realm.
     */
    private static synchronized RealmConfiguration getNotesConfiguration(String workSpaceId) {
        String name = DBHelper.NIMBUS_NOTE_DB4(workSpaceId);
        RealmConfiguration configuration = getCache().get(name);
        // Built only on the first request for a file name; later requests get the same object
        // back.
        if (configuration == null) {
            configuration = new RealmConfiguration.Builder()
                    .name(name)
                    .schemaVersion(NOTES_SCHEMA_VERSION)
                    .modules(new BaseDbModule())
                    .migration(new Nimbus4xMigration())
                    .build();
            getCache().put(name, configuration);
        }
        return configuration;
    }

    /**
     * Switches only when the target exists and its global id differs from the current workspace's.
     * Asking for the workspace that is already current does nothing, and having no current
     * workspace always leads to a switch. The target is passed on by its local id, which
     * changeWorkSpace looks up again.
     */
    public static void tryChangeWorkSpace(boolean withSync, String spaceId) {
        IWorkSpace workSpaceNew = DaoProvider.getWorkSpaceDao().get(spaceId);
        IWorkSpace workSpaceCurrent = DaoProvider.getWorkSpaceDao().getCurrent();

        if (workSpaceNew == null) {
            SnackCompat.getInstance(App.getGlobalAppContext(), R.string.workspace_not_found_error).show();
        } else if (workSpaceCurrent == null || !workSpaceCurrent.getGlobalId().equals(workSpaceNew.getGlobalId())) {
            changeWorkSpace(withSync, workSpaceNew.getLocalId());
        }
    }

    public static void changeWorkSpace(boolean withSync, String spaceId) {
        // Sync is stopped before the lookup, so a missing workspace leaves sync stopped as well as
        // showing the error.
        SyncManager.stopAllSync();
        IWorkSpace rSpace = DaoProvider.getWorkSpaceDao().get(spaceId);
        if (rSpace == null) {
            SnackCompat.getInstance(App.getGlobalAppContext(), R.string.workspace_not_found_error).show();
            return;
        }
        // From here on, getCurrentRealm opens the new workspace's database.
        NimbusSDK.getAccountManager().setCurrentWorkSpaceID(rSpace.getLocalId());
        // Runs on its own thread and isn't awaited; completion and errors are both ignored, so the
        // event below can fire before the folders exist.
        DaoProvider.getFolderObjDao().createImportantForWorkFolders()
                .subscribeOn(Schedulers.newThread())
                .subscribe(() -> {
                }, e -> {
                });
        // Posted after the id is set, so listeners that read the current workspace get the new
        // one.
        Bus.post(new WorkSpaceChangeEvent());
        if (withSync) {
            SyncManager.stopAllSync();
            SyncManager.sync();
        }
    }

    /**
     * Works like changeWorkSpace, but with sync the event waits 500 ms and sync restarts after 600
     * ms, so the event comes about 100 ms before the new sync. Without sync the event is posted
     * with zero delay.
     */
    public static void changeWorkSpaceDellay(boolean withSync, String spaceId) {
        SyncManager.stopAllSync();
        IWorkSpace rSpace = DaoProvider.getWorkSpaceDao().get(spaceId);
        if (rSpace == null) {
            SnackCompat.getInstance(App.getGlobalAppContext(), R.string.workspace_not_found_error).show();
            return;
        }
        NimbusSDK.getAccountManager().setCurrentWorkSpaceID(rSpace.getLocalId());
        DaoProvider.getFolderObjDao().createImportantForWorkFolders()
                .subscribeOn(Schedulers.newThread())
                .subscribe(() -> {
                }, e -> {
                });
        Bus.postDelay(new WorkSpaceChangeEvent(), withSync ? 500L : 0L);
        if (withSync) {
            // The second stopAllSync runs at the delayed time and stops anything started during
            // the 600 ms wait before syncing again.
            HandlerUtils.postDelayed(() -> {
                SyncManager.stopAllSync();
                SyncManager.sync();
            }, 600L);
        }
    }

    /**
     * True when there is no current workspace, as well as when the current one is the user's own.
     */
    public static boolean isCurrentWorkSpaceOwner() {
        IWorkSpace rSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        return rSpace == null || rSpace.isUserWorkSpace();
    }

    public static void canEdit(Function1<Boolean, Unit> action) {
        canEdit(action, null);
    }

    /**
     * folderId may be null, which is what the one-argument overload passes. The folder is looked
     * up only when there is a current workspace, through the DAO for that workspace's global id.
     * The result is true only if the workspace allows editing (or there is none) and the folder is
     * absent or not in the trash. For example, an editable workspace whose folder is in the trash
     * gives false.
     */
    public static void canEdit(Function1<Boolean, Unit> action, String folderId) {
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> {
            FolderObj rFolderObj = workSpace != null ? DaoProvider.getFolderObjDao(workSpace.getGlobalId())
                    .getUserModel(folderId) : null;
            boolean canEdit = workSpace == null || workSpace.canEdit();
            boolean existOnServer = rFolderObj == null || !rFolderObj.isInTrash();
            action.invoke(canEdit && existOnServer);
            return null;
        });
    }

    /**
     * Synchronous check of the workspace alone; it ignores folders and the trash, unlike the
     * callback form that takes a folder id.
     */
    public static boolean canEdit() {
        IWorkSpace rWorkSpaceDO = DaoProvider.getWorkSpaceDao().getCurrent();
        return rWorkSpaceDO == null || rWorkSpaceDO.canEdit();
    }

    public static void canManageTrash(Function1<Boolean, Unit> action) {
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> action.invoke(workSpace == null || workSpace.canManageTrash()));
    }

    /** The synchronous form of canManageTrash. */
    public static boolean canManageThrash() {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        return workSpace == null || workSpace.canManageTrash();
    }

    /**
     * Whether the note's workspace (the given one, else the one holding the note) lets the user
     * edit; a workspace that can't be found doesn't forbid it.
     */
    public static boolean canEditWorkSpaceNote(String workSpaceId, String noteGlobalId) {
        IWorkSpace workSpace = workSpaceId != null
                ? DaoProvider.getWorkSpaceDao().get(workSpaceId)
                : DaoProvider.getWorkSpaceDao().getWorkSpaceByNoteId(noteGlobalId);
        return workSpace == null || workSpace.canEdit();
    }

    public static void canAddNewWorkSpace(Function1<Boolean, Unit> action) {
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> action.invoke(workSpace == null || workSpace.canAddNewWorkSpace()));
    }

    public static void canInviteMembers(Function1<Boolean, Unit> action) {
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> action.invoke(workSpace == null || workSpace.canInviteMembers()));
    }

    public static void canUseOCR(Function1<Boolean, Unit> action) {
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> action.invoke(workSpace == null || workSpace.canUseOCR()));
    }

    public static void canUseBCR(Function1<Boolean, Unit> action) {
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> action.invoke(workSpace == null || workSpace.canUseBCR()));
    }

    /**
     * Unlike the callback form, which allows BCR when there is no current workspace, this returns
     * false in that case.
     */
    public static boolean canUseBCR() {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        return workSpace != null && workSpace.canUseBCR();
    }

    public static void canCreateNewNote(Function1<Boolean, Unit> action) {
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> action.invoke(workSpace == null || workSpace.canCreateNewNote()));
    }

    public static void canManageWorkspace(Function1<Boolean, Unit> action) {
        // Managing is allowed when the workspace reports isPrivate, or when there is no current
        // workspace.
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> action.invoke(workSpace == null || workSpace.isPrivate()));
    }

    public static void isAccessGranted(Function1<Boolean, Unit> action) {
        // Access is refused only when there is a current workspace and it is suspended.
        DaoProvider.getWorkSpaceDao().getCurrentOrNull(workSpace -> action.invoke(workSpace == null || !workSpace.isSuspended()));
    }

    public static boolean isAccessGranted() {
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        return workSpace == null || !workSpace.isSuspended();
    }
}
