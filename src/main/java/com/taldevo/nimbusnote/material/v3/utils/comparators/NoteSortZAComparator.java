/*
 * Reverses the A-to-Z title order: titles are lowercased and compared, then the result is negated
 * so "b" sorts before "a".
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;

import java.util.Comparator;

public class NoteSortZAComparator implements Comparator<Note> {
    @Override
    public int compare(Note note, Note second) {
        return note.getTitle().toLowerCase().compareTo(second.getTitle().toLowerCase()) * -1;
    }
}
