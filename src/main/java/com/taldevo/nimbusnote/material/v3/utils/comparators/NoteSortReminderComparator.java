/*
 * Places notes with a reminder ahead of those without. Two reminder notes are ordered by their
 * date_updated values, larger first, because the arguments are swapped in the comparison.
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;

import java.util.Comparator;

public class NoteSortReminderComparator implements Comparator<Note> {

    @Override
    public int compare(Note note, Note second) {
        int res;
        if (note.isHasReminder() && second.isHasReminder()) {
            res = second.getDate_updated().compareTo(note.getDate_updated());
        } else {
            // When neither note has a reminder, the result is 0.
            if (second.isHasReminder() && !note.isHasReminder()) {
                // Only the second note has a reminder, so it sorts ahead of the first.
                res = 1;
            } else if (note.isHasReminder()) {
                res = -1;
            } else {
                res = 0;
            }
        }
        return res;
    }
}
