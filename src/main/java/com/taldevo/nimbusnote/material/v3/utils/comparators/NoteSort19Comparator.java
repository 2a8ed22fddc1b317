/*
 * Orders notes by their date-added value in ascending order, using that value's own compareTo;
 * equal values return 0.
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;

import java.util.Comparator;

public class NoteSort19Comparator implements Comparator<Note> {
    @Override
    public int compare(Note firstNote, Note secondNote) {
        return firstNote.getDate_added().compareTo(secondNote.getDate_added());
    }
}
