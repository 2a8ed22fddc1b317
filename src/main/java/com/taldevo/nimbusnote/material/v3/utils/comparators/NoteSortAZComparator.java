/*
 * Orders notes by title, ignoring case by lowercasing both titles before comparing them; "Ab" and
 * "ab" compare equal.
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;

import java.util.Comparator;

public class NoteSortAZComparator implements Comparator<Note> {
    @Override
    public int compare(Note note, Note second) {
        return note.getTitle().toLowerCase().compareTo(second.getTitle().toLowerCase());
    }
}
