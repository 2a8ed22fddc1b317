/*
 * Publishes the expanded folder toolbar list for a lifecycle owner and rebuilds it whenever the
 * user's folders change. It opens its own Realm through App.realm(), emits a first value in the
 * constructor, then listens on a live query of the user's folders. onDestroy detaches the listener
 * and closes that Realm.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.adapters.beans.FolderToolbarObj;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class FoldersListExpandedRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<List<FolderToolbarObj>> {

    private FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    private Realm realm = App.realm();

    private RealmResults<FolderObj> folderObjs;

    public FoldersListExpandedRxLifecycleObservable(LifecycleOwner lifecycleOwner) {
        super(lifecycleOwner);
        // load runs before the listener is attached, so the first value does not wait for a
        // change.
        load();
        folderObjs = folderObjDao.getUserFoldersR(realm).findAll();
        // The change set is ignored; any change rebuilds the whole list.
        folderObjs.addChangeListener((folders, changeSet) -> load());
    }

    @Override
    public void load() {
        setValue(folderObjDao.getExpandedFolderToolbarObjItems(realm));
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before the Realm is closed, because results stop being valid once
        // it closes.
        if(folderObjs != null && folderObjs.isValid()) folderObjs.removeAllChangeListeners();
        if(realm != null && !realm.isClosed())          realm.close();
        super.onDestroy();
    }

    @Override
    protected boolean isInBlock() { return BlockingTransactions.isFoldersChangesNotifyBlocked(); }


}
