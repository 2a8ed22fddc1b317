/*
 * Stand-in for Realm written for this build (Realm's native core cannot load on the JVM).
 * The change set between two runs of a query: deletions index the old list, insertions and
 * changes the new one. An object that kept its place among the others and whose values changed
 * is a change; one that moved is a deletion plus an insertion, as Realm reports moves.
 */
package io.realm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

final class CollectionChanges implements OrderedCollectionChangeSet {

    private final int[] deletions;
    private final int[] insertions;
    private final int[] changes;

    private CollectionChanges(int[] deletions, int[] insertions, int[] changes) {
        this.deletions = deletions;
        this.insertions = insertions;
        this.changes = changes;
    }

    static CollectionChanges between(List<?> before, List<?> after, Map<Object, Boolean> changed) {
        IdentityHashMap<Object, Integer> oldIndex = new IdentityHashMap<>();
        for (int i = 0; i < before.size(); i++) oldIndex.put(before.get(i), i);

        // Objects in both lists, in their new order, with their old positions.
        List<Integer> newPos = new ArrayList<>();
        List<Integer> oldPos = new ArrayList<>();
        for (int j = 0; j < after.size(); j++) {
            Integer i = oldIndex.get(after.get(j));
            if (i != null) {
                newPos.add(j);
                oldPos.add(i);
            }
        }
        boolean[] kept = longestIncreasing(oldPos);

        boolean[] oldKept = new boolean[before.size()];
        boolean[] newKept = new boolean[after.size()];
        List<Integer> changedAt = new ArrayList<>();
        for (int k = 0; k < kept.length; k++) {
            if (!kept[k]) continue;
            oldKept[oldPos.get(k)] = true;
            newKept[newPos.get(k)] = true;
            if (changed.containsKey(after.get(newPos.get(k)))) changedAt.add(newPos.get(k));
        }
        return new CollectionChanges(notKept(oldKept), notKept(newKept), toArray(changedAt));
    }

    /** Marks one longest strictly increasing subsequence. */
    private static boolean[] longestIncreasing(List<Integer> seq) {
        int n = seq.size();
        int[] tails = new int[n];
        int[] prev = new int[n];
        int length = 0;
        for (int k = 0; k < n; k++) {
            int lo = 0;
            int hi = length;
            while (lo < hi) {
                int mid = (lo + hi) >>> 1;
                if (seq.get(tails[mid]) < seq.get(k)) lo = mid + 1; else hi = mid;
            }
            prev[k] = lo > 0 ? tails[lo - 1] : -1;
            tails[lo] = k;
            if (lo == length) length++;
        }
        boolean[] kept = new boolean[n];
        for (int k = length > 0 ? tails[length - 1] : -1; k >= 0; k = prev[k]) kept[k] = true;
        return kept;
    }

    private static int[] notKept(boolean[] kept) {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < kept.length; i++) {
            if (!kept[i]) out.add(i);
        }
        return toArray(out);
    }

    private static int[] toArray(List<Integer> list) {
        int[] out = new int[list.size()];
        for (int i = 0; i < out.length; i++) out[i] = list.get(i);
        Arrays.sort(out);
        return out;
    }

    private static Range[] ranges(int[] indices) {
        List<Range> out = new ArrayList<>();
        int k = 0;
        while (k < indices.length) {
            int start = indices[k];
            int end = k;
            while (end + 1 < indices.length && indices[end + 1] == indices[end] + 1) end++;
            out.add(new Range(start, end - k + 1));
            k = end + 1;
        }
        return out.toArray(new Range[0]);
    }

    boolean isEmpty() {
        return deletions.length == 0 && insertions.length == 0 && changes.length == 0;
    }

    @Override
    public int[] getDeletions() {
        return deletions.clone();
    }

    @Override
    public int[] getInsertions() {
        return insertions.clone();
    }

    @Override
    public int[] getChanges() {
        return changes.clone();
    }

    @Override
    public Range[] getDeletionRanges() {
        return ranges(deletions);
    }

    @Override
    public Range[] getInsertionRanges() {
        return ranges(insertions);
    }

    @Override
    public Range[] getChangeRanges() {
        return ranges(changes);
    }
}
