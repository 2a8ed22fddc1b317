package com.taldevo.nimbusnote.material.v4.ui.views.todo;

import android.view.View;

/**
 * Host side of the controllers. getRootView must contain the list and input views they look up.
 */
public interface TodoListControllerContract {

    void addNewTodo(String text);

    void showInput();

    View getRootView();

    void addDividersBelowList();

    String getCurrentNoteId();
}
