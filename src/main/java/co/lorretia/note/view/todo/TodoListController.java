package co.lorretia.note.view.todo;

import android.support.annotation.Nullable;
import android.widget.CheckBox;
import android.widget.EditText;

import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.tables.TodoObj;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class TodoListController
{
    /**
     * Null before attach and after destroy; after detach the reference object remains but yields
     * null.
     */
    private WeakReference<TodoListControllerContract> viewer;

    protected boolean isViewerAttached()
    {
        return viewer != null && viewer.get() != null;
    }

    @Nullable
    protected TodoListControllerContract getViewer()
    {
        return isViewerAttached() ? viewer.get() : null;
    }

    /**
     * Replaces any earlier viewer; a null argument leaves the controller with no viewer, since its
     * reference yields null.
     */
    public void attach( TodoListControllerContract viewer )
    {
        this.viewer = new WeakReference<>( viewer );
    }

    public void detach()
    {
        if (isViewerAttached())
        {
            viewer.clear();
        }
    }

    /**
     * Unlike detach, drops the reference object itself, leaving viewer null until the next attach.
     */
    public void destroy()
    {
        viewer = null;
    }

    public abstract void setItems( OrderedCollection<TodoObj> items );

    @Nullable
    public abstract List<TodoObj> getItems();

    public interface AddNewTodoListener
    {
        void addNewTodo( String text );
    }

    public abstract void setAddNewTodoListener( AddNewTodoListener listener );

    public interface OnTodoChangeListener
    {
        void onTodoChanged();
    }

    public abstract void setOnTodoChangeListener( OnTodoChangeListener listener );

    public interface OnTodoClickListener
    {
        void onCheckBoxClick( TodoObj todoObj );

        void onItemSingleClick( TodoObj todoObj );

        void onDoubleClick( TodoObj todoObj );

        void onLongClick( TodoObj todoObj );
    }

    public abstract void setOnTodoClickListener( OnTodoClickListener listener );

    public interface OnDragListener
    {
        void onItemMove( int from, int to );
    }

    public abstract void setOnDragListener( OnDragListener listener );

    @Nullable
    public abstract String getEnterTask();

    public abstract void clearEnterTask();

    @Nullable
    public abstract EditText getEtNewTask();

    @Nullable
    public abstract CheckBox getCbNewTask();
}
