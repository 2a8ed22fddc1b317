/*
 * Places notes that have to-do items (count above zero) ahead of the others. Among to-do notes,
 * larger date_updated values come first because the arguments are swapped.
 */
package com.taldevo.nimbusnote.material.v3.utils.comparators;

import com.taldevo.nimbusnote.material.v3.models.beans.Note;

import java.util.Comparator;

public class NoteSortTodoComparator implements Comparator<Note> {

    @Override
    public int compare(Note note, Note second) {
        int res;
        if (note.getTodoCount()>0 && second.getTodoCount()>0){
            res =  second.getDate_updated().compareTo(note.getDate_updated());
        }
        else if(second.getTodoCount()>0 && note.getTodoCount()==0) {
            res =  1;
        }
        else if(note.getTodoCount()==0 && second.getTodoCount()==0) {
            res =  0;
        }
        else  {
            // Reached in the remaining cases, such as a first note with 3 to-dos and a second with
            // 0, which puts the first note ahead.
            res =  -1;
        }
        return res;
    }
}
