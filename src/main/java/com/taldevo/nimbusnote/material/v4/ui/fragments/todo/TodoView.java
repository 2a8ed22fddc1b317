package com.taldevo.nimbusnote.material.v4.ui.fragments.todo;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import co.lorretia.note.db.tables.TodoObj;

public interface TodoView extends BaseView{

    /**
     * EDIT_TODO makes loadList pass true to its list query. CREATE_TODO disables the completed
     * toggle in the toolbar and allows removal of a temp note.
     */
    enum TODO_MODE {
        CREATE_TODO,
        EDIT_TODO
    }

    TODO_MODE getCurrentTodoMode();

    String getCurrentNoteId();

    void onNoteLoadedOrUpdated(String title);

    void onListDataLoaded(OrderedCollection<TodoObj> todoObjs);

    void onNoteUpdateCancel();

    void onNoteUpdateSuccesful();

    String getEnteringTodo();

    interface OnActiveTodoCountChangeListener{
        void onTodoCountChanged(String activeTodoCount);
    }

    void clearEnteringTodo();
}
