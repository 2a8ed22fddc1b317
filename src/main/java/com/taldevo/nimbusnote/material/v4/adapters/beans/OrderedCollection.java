package com.taldevo.nimbusnote.material.v4.adapters.beans;

import io.realm.OrderedCollectionChangeSet;

import java.util.List;

public class OrderedCollection<T> {
    public List<T> items;
    public ChangeSet changeSet;

    public OrderedCollection(List<T> items, OrderedCollectionChangeSet changeSet){
        this.items = items;
        this.changeSet = convertFromRealmChangeSet(changeSet);
    }

    public T get(int position){
        return items.get(position);
    }

    public int size(){
        return items.size();
    }

    /**
     * The returned object reads the captured Realm change set on every call instead of copying it
     * up front. Index arrays pass straight through, while each range array is rebuilt from local
     * Range objects on each call.
     */
    private ChangeSet convertFromRealmChangeSet(final OrderedCollectionChangeSet changeSet){
        ChangeSet set = null;
        if(changeSet != null){
            set = new ChangeSet() {
                @Override
                public int[] getDeletions() {
                    return changeSet.getDeletions();
                }

                @Override
                public int[] getInsertions() {
                    return changeSet.getInsertions();
                }

                @Override
                public int[] getChanges() {
                    return changeSet.getChanges();
                }

                @Override
                public Range[] getDeletionRanges() {
                    Range[] ranges = new Range[changeSet.getDeletionRanges().length];
                    OrderedCollectionChangeSet.Range[] deletionRanges = changeSet.getDeletionRanges();
                    for(int i = 0; i < deletionRanges.length; i++){
                        // Each Realm range maps one to one; for example, start 4 with length 2
                        // becomes Range(4, 2), covering positions 4 and 5.
                        ranges[i] = new Range(deletionRanges[i].startIndex,deletionRanges[i].length);
                    }
                    return ranges;
                }

                @Override
                public Range[] getInsertionRanges() {
                    Range[] ranges = new Range[changeSet.getInsertionRanges().length];
                    OrderedCollectionChangeSet.Range[] range = changeSet.getInsertionRanges();
                    for(int i = 0; i < range.length; i++){
                        ranges[i] = new Range(range[i].startIndex,range[i].length);
                    }
                    return ranges;
                }

                @Override
                public Range[] getChangeRanges() {
                    Range[] ranges = new Range[changeSet.getChangeRanges().length];
                    OrderedCollectionChangeSet.Range[] range = changeSet.getChangeRanges();
                    for(int i = 0; i < range.length; i++){
                        ranges[i] = new Range(range[i].startIndex,range[i].length);
                    }
                    return ranges;
                }
            };

        }
        return set;
    }

    public interface ChangeSet {
        int[] getDeletions();
        int[] getInsertions();
        int[] getChanges();
        Range[] getDeletionRanges();
        Range[] getInsertionRanges();
        Range[] getChangeRanges();

        /**
         * A contiguous block of positions running from startIndex to startIndex + length - 1.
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
