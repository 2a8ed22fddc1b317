/*
 * Emits the tag list, narrowed by a search query when one is given, and reloads it whenever the
 * user's tags or notes change in Realm. Each reload calls the DAO directly. The held RealmResults
 * exist only to carry change listeners, which onDestroy removes before closing the Realm and
 * calling the base teardown.
 */
package com.taldevo.nimbusnote.material.v4.db.rx_observables;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.lifecycle.LifecycleRxObservableOnSubscribe;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.List;

public class TagsListRxLifecycleObservable extends LifecycleRxObservableOnSubscribe<List<TagObj>> {
    private Realm realm;
    private RealmResults<TagObj> tagObjs;
    private RealmResults<NoteObj> noteObjs;

    private TagObjDao tagObjDao;
    private NoteObjDao noteObjDao;

    private String query;

    public TagsListRxLifecycleObservable(LifecycleOwner owner, String query) {
        super(owner);

        tagObjDao = DaoProvider.getTagObjDao();
        noteObjDao = DaoProvider.getNoteObjDao();

        this.query = query;

        realm = App.realm();
        // load() does not read the result fields, so the first value can be emitted before the
        // listeners are attached.
        load();
        tagObjs = tagObjDao.getAllUserTagsR(realm);
        noteObjs = noteObjDao.getUserNotesR(realm).findAll();

        // Both listeners discard the change details and rebuild the full list. A note change can
        // therefore refresh the tags too.
        tagObjs.addChangeListener(tags -> load());
        noteObjs.addChangeListener(notes -> load());
    }

    @Override
    protected boolean isInBlock() {
        return BlockingTransactions.isTagsChangesNotifyBlocked()
                || BlockingTransactions.isNotesChangesNotifyBlocked();
    }

    @Override
    public void load() {
        // A query made only of whitespace counts as empty, so the full tag list is shown.
        if (StringUtils.isNotEmptyWithTrim(query)) {
            setValue(tagObjDao.searchTags(query));
        }
        else {
            setValue(tagObjDao.getAllTagsList());
        }
    }

    @Override
    public void onDestroy() {

        if (tagObjs != null && tagObjs.isValid()) {
            // All listeners on both result sets are cleared before the Realm closes.
            // super.onDestroy runs last.
            tagObjs.removeAllChangeListeners();
        }
        if (noteObjs != null && noteObjs.isValid()) {
            noteObjs.removeAllChangeListeners();
        }
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }

        super.onDestroy();
    }
}
