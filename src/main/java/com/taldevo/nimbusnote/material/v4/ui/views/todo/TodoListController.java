package com.taldevo.nimbusnote.material.v4.ui.views.todo;

import android.widget.CheckBox;
import android.widget.EditText;

import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import co.lorretia.note.db.tables.TodoObj;

import java.lang.ref.WeakReference;

public abstract class TodoListController {

    /**
     * Null before attach and after destroy. The reference is weak, so the controller does not keep
     * the host alive.
     */
    private WeakReference<TodoListControllerContract> viewer;

    /**
     * False before attach, after destroy, and once the host has been collected or cleared.
     */
    protected boolean isViewerAttached() {
        return viewer != null && viewer.get() != null;
    }

    protected TodoListControllerContract getViewer() {
        return isViewerAttached() ? viewer.get() : null;
    }

    public void attach(TodoListControllerContract viewer) {
        this.viewer = new WeakReference<>(viewer);
    }

    public abstract void setItems(OrderedCollection<TodoObj> items);

    public abstract void setAddNewTodoListener(AddNewTodoListener listener);

    public abstract void setOnTodoChangeListener(OnTodoChangeListener listener);

    public abstract void setOnTodoClickListener(OnTodoClickListener listener);

    public abstract void setOnDragListener(OnDragListener listener);

    public abstract String getEnterTask();

    public abstract void clearEnterTask();

    public abstract EditText getEtNewTask();

    public abstract CheckBox getCbNewTask();

    /**
     * Clears the referent but keeps the wrapper, so isViewerAttached turns false and a later
     * attach replaces it.
     */
    public void dettach() {
        if (isViewerAttached()) {
            viewer.clear();
        }
    }

    public void destroy() {
        viewer = null;
    }

    public interface AddNewTodoListener {
        void addNewTodo(String text);
    }

    public interface OnTodoChangeListener {
        void onTodoChanged();
    }

    public interface OnTodoClickListener {
        void onSingleClick(TodoObj todoObj);

        void onDoubleClick(TodoObj todoObj);

        void onLongClick(TodoObj todoObj);
    }

    public interface OnDragListener {
        void onItemMove(TodoObj primaryItem, TodoObj secondaryItem, int primaryItemInitPosition, int secondaryItemInitPosition);
    }
}
