/*
 * A list that builds its elements from Realm results only when they are requested, using an item
 * factory, and caches them in the underlying ArrayList. Its reported size comes from the results
 * rather than from the cached slots, so the two can differ.
 */
package co.lorretia.note.adapter.data;

import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;

public class LazyList<T extends RealmModel> extends ArrayList<T> {

    private final RealmResults<T> realmResults;
    private final ItemFactory<T> mCreator;

    public LazyList(RealmResults<T> results, ItemFactory<T> creator) {
        super();
        realmResults = results;
        mCreator = creator;
    }
    public LazyList() {
        super();
        mCreator = null;
        realmResults = null;
    }

    /**
     * A cached null slot is filled on first access. For a position past the stored length, nulls
     * pad the gap before the new item is appended. For example, with 2 cached slots, get(5) adds
     * nulls at positions 2, 3 and 4, then the created item at 5.
     */
    public T get(int position) {
        T item;
        int length = super.size();
        if (position < length) {
            item = super.get(position);
            if (item == null) {
                item = mCreator.create(realmResults, position);
                set(position, item);
            }
        } else {
            for (int i=length; i<position; i++) {
                add(null);
            }
            item = mCreator.create(realmResults, position);
            add(item);
        }
        return item;
    }


    @Override
    public int size() {return realmResults != null && realmResults.isValid()?realmResults.size():0;}

    public RealmResults<T> getRealmResults() {return realmResults;}

    public interface ItemFactory<T extends RealmModel> {
        T create(RealmResults<T> realmResults, int position);
    }

    /**
     * Tags an Item with the action to take for the object with its global id.
     */
    public static enum ACTION {
        NO_ACTION, UPDATE, DELETE
    }

    public static class Item {
        private ACTION action;
        private String globalId;

        public Item(ACTION action, String globalId) {
            this.action = action;
            this.globalId = globalId;
        }

        public ACTION getAction() {
            return action;
        }

        public String getGlobalId() {
            return globalId;
        }

    }
}
