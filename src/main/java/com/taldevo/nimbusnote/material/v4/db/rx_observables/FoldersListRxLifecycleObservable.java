/*
 * Publishes a folder list for a lifecycle owner: the folders matching the search query when it has
 * non-blank text, otherwise the root folders. Live results of the user's folders and the user's
 * notes serve only as triggers: a change to either reloads the list. The list counts as blocked
 * while either the folders flag or the notes flag in BlockingTransactions is set.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class FoldersListRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<List<FolderObj>> {

    private FolderObjDao folderObjDao = DaoProvider.getFolderObjDao();
    /**
     * Set once in the constructor and used by every load.
     */
    private String query;
    private Realm realm;

    private RealmResults<FolderObj> folderObjs;
    private RealmResults<NoteObj> noteObjs;

    public FoldersListRxLifecycleObservable(LifecycleOwner lifecycleOwner, String query) {
        super(lifecycleOwner);

        this.query = query;

        realm = App.realm();
        // The first value is set before any listener exists.
        load();

        folderObjs = folderObjDao.getUserFoldersR(realm).findAll();
        NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
        // Notes are watched too, so a change to notes also refreshes the folder list.
        noteObjs = noteObjDao.getUserNotesR(realm).findAll();

        // Both listeners ignore what changed and rebuild the whole list.
        folderObjs.addChangeListener(folders -> load());
        noteObjs.addChangeListener(notes -> load());

    }

    @Override
    public void load() {
        // A query of only whitespace counts as empty; for example "  " lists the root folders.
        if(StringUtils.isNotEmptyWithTrim(query))   {
            setValue(folderObjDao.searchFolders(query));
        }
        else setValue(folderObjDao.getRootFolders());
    }

    @Override
    public void onDestroy() {
        if(folderObjs    != null && folderObjs.isValid())     folderObjs.removeAllChangeListeners();
        // Both listeners must come off before the Realm closes below.
        if(noteObjs      != null && noteObjs.isValid())       noteObjs.removeAllChangeListeners();

        if(realm         != null && !realm.isClosed())        realm.close();
        super.onDestroy();
    }


    @Override
    protected boolean isInBlock() {
        // Either flag blocks, so a transaction on notes alone also holds back this folder list.
        return  BlockingTransactions.isFoldersChangesNotifyBlocked() ||
                BlockingTransactions.isNotesChangesNotifyBlocked();
    }
}
