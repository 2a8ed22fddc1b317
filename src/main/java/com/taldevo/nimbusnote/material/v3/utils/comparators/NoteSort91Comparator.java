/*
 * Orders notes by the date_updated_long value in descending order: the ascending compareTo result
 * is negated, so the larger value comes first.
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;

import java.util.Comparator;

public class NoteSort91Comparator implements Comparator<Note> {
    @Override
    public int compare(Note firstNote, Note secondNote) {
        return firstNote.getDate_updated_long().compareTo(secondNote.getDate_updated_long()) * -1;
    }
}
