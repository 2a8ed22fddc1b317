/*
 * Publishes the note list for a folder, a tag or the favorites view as an OrderedCollection.
 * Normally it emits the live results of the query built in the constructor. When the sort setting
 * is by color, each load runs three new queries and emits a detached copy built from them. The
 * live results trigger reloads in both cases, and the sort settings are read again on every load.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.utils.SortTypeUtil;

import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

public class NotesListRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<OrderedCollection<NoteObj>> {

    private NoteObjDao noteObjDao = DaoProvider.getNoteObjDao();
    private String folderId;
    private String tagId;
    private boolean onlyFavorites;
    private Realm realm;

    private RealmResults<NoteObj> noteObjs;

    private OrderedRealmCollectionChangeListener changeListener;

    public NotesListRxLifecycleObservable(LifecycleOwner lifecycleOwner, String folderId, String tagId, boolean onlyFavorites) {

        super(lifecycleOwner);

        this.folderId = folderId;
        this.tagId = tagId;
        this.onlyFavorites = onlyFavorites;

        // When only favorites are wanted, the given folder id is replaced with "ALL_NOTES" for
        // this and every later query.
        if(this.onlyFavorites) this.folderId = "ALL_NOTES";

        realm = App.realm();
        // These results set the normal list and drive the change listener, even when color sort
        // builds its list from other queries.
        noteObjs = noteObjDao.getNotesListR(realm, this.folderId, tagId, this.onlyFavorites);

        load();

        changeListener = (OrderedRealmCollectionChangeListener<RealmResults>) (notes, changeSet) -> {
            load();
        };
        noteObjs.addChangeListener(changeListener);
    }

    @Override
    public void load() {

        // The selected color is read on each load, so it follows the current setting.
        int sortColor = SortTypeUtil.getNoteSortColor();

        // 10 = sort by color
        if(SortTypeUtil.getNoteSort() == 10) {

            SortTypeUtil.Item sortType = SortTypeUtil.getNotesSortType();

            // First group: notes with the selected color, most recently updated first. Example:
            // with selected color 5 and notes colored 5, 3 and 0, the order is the 5 note, then
            // the 3 note, then the 0 note.
            RealmResults<NoteObj> listSelectedColor =        noteObjDao.getNotesListRQuery(realm, folderId, tagId, onlyFavorites)
                    .equalTo("colorInt", sortColor)
                    .findAllSorted("dateUpdated", Sort.DESCENDING);

            // Second group: other colored notes, excluding the selected color and 0, ordered by
            // the fields and directions of the user's notes sort type.
            RealmResults<NoteObj> listUnselectedColor =      noteObjDao.getNotesListRQuery(realm, folderId, tagId, onlyFavorites)
                    .notEqualTo("colorInt", sortColor)
                    .notEqualTo("colorInt", 0)
                    .findAllSorted(sortType.getFieldNames(), sortType.getSortOrders());

            // Third group: notes with colorInt 0, newest update first.
            RealmResults<NoteObj> listWithoutColor =         noteObjDao.getNotesListRQuery(realm, folderId, tagId, onlyFavorites)
                    .equalTo("colorInt", 0) // без цвета
                    .findAllSorted("dateUpdated", Sort.DESCENDING);

            // The three groups are joined in order into one plain list, so each group is copied
            // out of Realm; subscribers get detached notes here, unlike in the normal case.
            List<NoteObj> list = new ArrayList<>();
            list.addAll(realm.copyFromRealm(listSelectedColor));
            list.addAll(realm.copyFromRealm(listUnselectedColor));
            list.addAll(realm.copyFromRealm(listWithoutColor));

            // No change set is sent with a rebuilt list.
            setValue(new OrderedCollection<>(list, null));
        }
        else setValue(new OrderedCollection<>(noteObjs, null));
    }

    @Override
    public void onDestroy() {
        if(noteObjs != null && noteObjs.isValid()) noteObjs.removeChangeListener(changeListener);
        if(realm != null && !realm.isClosed()) realm.close();
        super.onDestroy();
    }

    @Override
    protected boolean isInBlock() { return BlockingTransactions.isNotesChangesNotifyBlocked(); }



}
