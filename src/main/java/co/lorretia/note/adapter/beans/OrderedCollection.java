/*
 * Pairs a list of items with a change set adapted from a Realm OrderedCollectionChangeSet, so
 * adapters can read deleted, inserted and changed positions through this class's own types. The
 * list is stored as given. The changeSet field is null when no Realm change set was supplied, so
 * every reader must check it first.
 */
package co.lorretia.note.adapter.beans;

import io.realm.OrderedCollectionChangeSet;

import java.util.List;

public class OrderedCollection<T> {

    /**
     * Public and assignable; adapters read the list directly, for example when passing it to a
     * base adapter.
     */
    public List<T> items;
    public ChangeSet changeSet;

    public OrderedCollection(List<T> items, OrderedCollectionChangeSet changeSet) {
        this.items = items;
        this.changeSet = convertFromRealmChangeSet(changeSet);
    }

    public T get(int position) {
        return items.get(position);
    }

    public int size() {
        return items.size();
    }

    /**
     * The local class captures the Realm change set and caches nothing, so every call asks the
     * Realm object again. A null argument yields a null result instead of an empty change set.
     */
    private ChangeSet convertFromRealmChangeSet(OrderedCollectionChangeSet orderedChangeSet) {
        ChangeSet changeSet = null;
        if (orderedChangeSet != null) {
            class ChangeSetImpl implements ChangeSet {
                @Override
                public int[] getDeletions() {
                    return orderedChangeSet.getDeletions();
                }

                @Override
                public int[] getInsertions() {
                    return orderedChangeSet.getInsertions();
                }

                @Override
                public int[] getChanges() {
                    return orderedChangeSet.getChanges();
                }

                @Override
                public Range[] getDeletionRanges() {
                    // A new Range array is built on every call, with each Realm range turned into
                    // a Range with the same start and length. For example, Realm range (3, 2)
                    // becomes Range(3, 2), covering positions 3 and 4.
                    Range[] deletionRanges = new Range[orderedChangeSet.getDeletionRanges().length];
                    OrderedCollectionChangeSet.Range[] realTanges = orderedChangeSet.getDeletionRanges();
                    for (int i = 0; i < realTanges.length; i++) {
                        deletionRanges[i] = new Range(realTanges[i].startIndex, realTanges[i].length);
                    }
                    return deletionRanges;
                }

                @Override
                public Range[] getInsertionRanges() {
                    Range[] insertionRanges = new Range[orderedChangeSet.getInsertionRanges().length];
                    OrderedCollectionChangeSet.Range[] realTanges = orderedChangeSet.getInsertionRanges();
                    for (int i = 0; i < realTanges.length; i++) {
                        insertionRanges[i] = new Range(realTanges[i].startIndex, realTanges[i].length);
                    }
                    return insertionRanges;
                }

                @Override
                public Range[] getChangeRanges() {
                    // Same conversion as for deletions and insertions, only with the two local
                    // variable roles swapped.
                    Range[] realRanges = new Range[orderedChangeSet.getChangeRanges().length];
                    OrderedCollectionChangeSet.Range[] changeRanges = orderedChangeSet.getChangeRanges();
                    for (int i = 0; i < changeRanges.length; i++) {
                        realRanges[i] = new Range(changeRanges[i].startIndex, changeRanges[i].length);
                    }
                    return realRanges;
                }
            }
            changeSet = new ChangeSetImpl();
        }
        return changeSet;
    }

    /**
     * Gives the same six queries as the Realm change set: single positions and ranges, for
     * deletions, insertions and changes.
     */
    public interface ChangeSet {
        int[] getDeletions();

        int[] getInsertions();

        int[] getChanges();

        Range[] getDeletionRanges();

        Range[] getInsertionRanges();

        Range[] getChangeRanges();

        /**
         * An immutable run of consecutive positions that starts at startIndex and spans length
         * items.
         */
        class Range {

            public final int startIndex;
            public final int length;

            public Range(int startIndex, int length) {
                this.startIndex = startIndex;
                this.length = length;
            }
        }
    }



}
