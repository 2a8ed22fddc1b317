/*
 * Workspace records are looked up, created and deleted here. The current workspace is the account
 * manager's stored workspace id, or, when that id is empty, the default private workspace owned by
 * the signed-in email. getCurrentOrNull runs that lookup off the main thread and delivers the
 * result, or null, on the Android main thread. Deleting a workspace first removes its notes
 * through that workspace's own note DAO, then its row, then the account's last update time for it.
 * The offline workspace row uses globalId "offline", and another method finds which workspace
 * holds a note by probing each workspace's note DAO.
 */
package co.lorretia.note.db.dao;

import android.text.TextUtils;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.nimbusnote.db.table.WorkSpaceObj;
import co.lorretia.note.db.dao.base.WorkSpaceDaoBaseImpl;

import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.beans.enums.Organization;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class WorkSpaceDaoImpl extends WorkSpaceDaoBaseImpl implements WorkSpaceDao {

    @Override
    public void enableOfflineAccount(Function0<Unit> onEnabled) {
        // Builds the offline workspace for the offline user name and upserts it; onEnabled is
        // passed to the upsert.
        upSert(WorkSpaceObj.getOfflineWorkSpace(NimbusSDK.getAccountManager().getOfflineUniqueUserName()), onEnabled);
    }

    @Override
    public void disableOfflineAccount() {
        // Blocks the calling thread until the delete completes; the notes are kept.
        List<WorkSpaceObj> offlineWorkSpaces = getAllModels(new DaoGetRequest().equalTo("globalId", "offline"));
        // The row is the offline user's, so it is found and deleted whoever is signed in.
        if (offlineWorkSpaces.size() > 0)
            deleteAllFromDB(new DaoGetRequest().equalTo("globalId", "offline"));
    }

    @Override
    public IWorkSpace getCurrent() {
        IWorkSpace currentWorkSpace;
        String currentWorkSpaceID = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();
        // A null or empty stored id falls back to the default workspace; a missing id gives null
        // from get.
        if (TextUtils.isEmpty(currentWorkSpaceID)) {
            currentWorkSpace = getDefault();
        } else {
            currentWorkSpace = get(currentWorkSpaceID);
        }

        return currentWorkSpace;
    }


    @Override
    public void getCurrentOrNull(Function1<IWorkSpace, Unit> onFinish) {
        // The lookup runs on a new thread. A null workspace and any exception from getCurrent both
        // reach onFinish as null on the main thread. Nothing is delivered after disposal.
        Single.create((SingleOnSubscribe<IWorkSpace>) e -> {
            IWorkSpace current = getCurrent();

            if (e.isDisposed()) {
                return;
            }

            if (current == null) {
                e.onError(new RuntimeException("Can't find current workspace"));
            } else {
                e.onSuccess(current);
            }
        }).subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onFinish::invoke, throwable -> onFinish.invoke(null));

    }

    @Override
    public List<IWorkSpace> getAll(String orgMasterId) {
        // Ignores orgMasterId and returns every workspace of the user; the new list lets
        // WorkSpaceObj items be returned as IWorkSpace.
        return new ArrayList<>(getUserModels(null));
    }

    @Override
    public IWorkSpace get(String id) {
        if (id == null)
            return null;

        // An empty id means the default workspace, while a null id gives null.
        if (id.equals("")) {
            return getDefault();
        }

        return getUserModel(id);
    }

    @Override
    public IWorkSpace getDefault() {
        List<WorkSpaceObj> workSpaceObjs = getUserModels(
                new DaoGetRequest()
                        .equalTo("isDefault", true)
                        .equalTo("type", Organization.PRIVATE.getVal())
                        .equalTo("ownerEmail", NimbusSDK.getAccountManager().getUserEmail())
        );

        // Returns the first match, or null when there is none.
        return workSpaceObjs.size() > 0 ? workSpaceObjs.get(0) : null;
    }

    @Override
    public Completable delete(String wsId) {
        return delete(wsId, true);
    }


    public Completable delete(String wsId, boolean deleteNotes) {
        // Nothing runs until the Completable is subscribed.
        return Completable.create(emitter -> {
            // The workspace is read before its row is deleted, because it is needed afterwards for
            // the isOffline check and local id.
            IWorkSpace toDeleteWs = get(wsId);
            NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(wsId);
            if (deleteNotes && noteObjDao != null) {
                // This runs outside the try, so a failure here is not caught by the block below
                // and the row is not deleted.
                noteObjDao.deleteNotes(noteObjDao.getUserModels(null), true);
            }

            try {
                deleteFromDB(
                        new DaoGetRequest().equalTo("globalId", wsId)
                );
                // Offline workspaces keep their last update time.
                if (toDeleteWs != null && !toDeleteWs.isOffline()) {
                    NimbusSDK.getAccountManager().clearLastUpdateTime( toDeleteWs.getLocalId() );
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    emitter.onError(e);
                }
            }

            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
        });
    }

    @Override
    public IWorkSpace getWorkSpaceByNoteId(String noteId) {
        IWorkSpace workSpaceObj = null;
        List<WorkSpaceObj> all = getUserModels(null);
        // Walks every workspace in order and stops at the first whose note DAO has the note.
        // Exceptions for one workspace are swallowed so the search continues; the result is null
        // if no workspace has the note.
        for (WorkSpaceObj obj : all) {
            try {
                NoteObjDao noteObjDao = DaoProvider.getNoteObjDao(obj.getLocalId());
                NoteObj model = noteObjDao.getUserModel(noteId);
                if (model != null) {
                    workSpaceObj = obj;
                    break;
                }
            } catch (Exception ignored) {
            }
        }
        return workSpaceObj;
    }
}
