/*
 * An ArrayList used as a lazily filled cache over RealmResults. Each element is built by the
 * ItemFactory the first time get asks for its position, while size reports the full result count.
 * For that reason, super.size() is used internally for the cache length, which can be smaller than
 * size().
 */
package com.taldevo.nimbusnote.material.v4.adapters.data;

import io.realm.RealmModel;
import io.realm.RealmResults;

import java.util.ArrayList;

public class LazyList<T extends RealmModel> extends ArrayList<T> {

    public static enum ACTION {NO_ACTION, UPDATE, DELETE}

    private final ItemFactory<T> mCreator;
    private final RealmResults<T> realmResults;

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

    public interface ItemFactory<T extends RealmModel> {
        T create(RealmResults<T> realmResults, int position);
    }

    public LazyList() {
        mCreator = null;
        realmResults = null;
    }

    public LazyList(RealmResults<T> realmResults ,ItemFactory<T> mCreator) {
        this.realmResults = realmResults;
        this.mCreator = mCreator;
    }

    @Override
    public T get(int index){
        int itemCount = super.size();
        T item;
        if(index < itemCount){ //item already exists
            item = super.get(index);
            if(item == null){
                item = mCreator.create(realmResults,index);
                set(index, item);
            }
        } else{ //Inflating new items
            //We may have gaps in the list fill them with null
            for (int i = itemCount; i < index; i++) {
                add(null);
            }
            item = mCreator.create(realmResults,index);
            add(item);
        }
        return item;
    }

    @Override
    public int size() {
        // Reports zero when there are no results or they are no longer valid, for example after
        // their Realm has been closed.
        return realmResults!=null&&realmResults.isValid()?realmResults.size():0;
    }

    public RealmResults<T> getRealmResults() {
        return realmResults;
    }

}
