package co.lorretia.nimbusnote.utils.comparators;

import co.lorretia.note.db.tables.TodoObj;

import java.util.Comparator;

/**
 * Orders a note's to-do items by their position in the list (index), then by date added.
 */
public class TodoComparator implements Comparator<TodoObj> {

    @Override
    public int compare(TodoObj o1, TodoObj o2) {
        int result = Integer.compare(o1.realmGet$index(), o2.realmGet$index());
        return result != 0 ? result : Long.compare(o1.realmGet$dateAdded(), o2.realmGet$dateAdded());
    }
}
