package co.lorretia.note.view.todo;

import android.view.View;

/**
 * Callbacks a controller makes into the screen that hosts the list.
 */
public interface TodoListControllerContract
{
    void addNewTodo( String text );

    String getCurrentNoteId();

    void addDividersBelowList();

    View getRootView();

    void showInput();
}
