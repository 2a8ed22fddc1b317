/*
 * Publishes the expanded folder toolbar items from the current workspace Realm and republishes
 * them whenever the user's folder results change. The constructor loads once, then keeps a live
 * query whose change listener calls load again. onDestroy detaches the listener, then closes the
 * Realm. Blocking is delegated to the folder flag in BlockingTransactions.
 */
package co.lorretia.note.db.rx_observables;

import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.core.lifecycle.LifecycleRxObservableOnSubscribe;
import co.lorretia.note.adapter.beans.FolderToolbarObj;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.FolderObjDao;
import co.lorretia.note.db.tables.FolderObj;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

/**
 * This observable used for load folders list expanded
 */

public class FoldersListExpandedRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<List<FolderToolbarObj>> {
    private FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    /**
     * Taken once per instance and closed in onDestroy.
     */
    private Realm realm = WorkSpaceManager.getCurrentRealm();
    private RealmResults<FolderObj> folderObjs;


    public FoldersListExpandedRxLifecycleObservable(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
        load();

        // Kept in a field so the results, and the listener on them, stay alive for the
        // observable's lifetime. load already ran, so the first value does not wait for a change.
        folderObjs = folderObjDao.getUserFoldersR(realm).findAll();
        folderObjs.addChangeListener((folders, changeSet) -> load());
    }

    @Override
    public void load() {
        setValue(folderObjDao.getExpandedFolderToolbarObjItems(realm));
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the Realm is closed, while the results can still be valid.
        if (folderObjs != null && folderObjs.isValid()) {
            folderObjs.removeAllChangeListeners();
        }

        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        super.onDestroy();
    }

    /**
     * Whether change notifications for this observable are currently blocked.
     */
    @Override
    protected boolean isInBlock() {
        return BlockingTransactions.isFoldersChangesNotifyBlocked();
    }
}
