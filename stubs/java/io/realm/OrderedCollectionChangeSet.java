/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * Indices of what a commit changed in live results: deletions in the old list, insertions and
 * changes in the new one, also as runs of consecutive indices.
 */
package io.realm;

public interface OrderedCollectionChangeSet {

    int[] getDeletions();

    int[] getInsertions();

    int[] getChanges();

    Range[] getDeletionRanges();

    Range[] getInsertionRanges();

    Range[] getChangeRanges();

    class Range {
        public final int startIndex;
        public final int length;

        public Range(int startIndex, int length) {
            this.startIndex = startIndex;
            this.length = length;
        }
    }
}
