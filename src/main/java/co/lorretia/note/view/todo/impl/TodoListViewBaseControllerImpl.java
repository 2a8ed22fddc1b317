package co.lorretia.note.view.todo.impl;

import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.adapter.drag_and_drop.TodoListViewAdapter;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.view.todo.TodoListController;
import co.lorretia.note.view.todo.TodoListControllerContract;

import com.bvblogic.nimbusnote.R;
import com.mobeta.android.dslv.DragSortListView;

import java.util.List;

public class TodoListViewBaseControllerImpl extends TodoListController
{
    private DragSortListView listView;
    private TodoListViewAdapter adapter;
    private TodoObjDao todoObjDao;

    @Nullable
    private OnDragListener onDragListener;
    @Nullable
    private EditText etNewTask;
    @Nullable
    private CheckBox cbNewTask;

    private boolean canEdit;
    /**
     * Set when the user submits a new task; the next setItems consumes it to scroll to the last
     * row and refocus, then clears it.
     */
    private boolean needMoveToLast;
    /**
     * False until the first setItems; only that first call may auto-focus the input for an empty
     * list.
     */
    private boolean isFirstTodoLoaded;

    /**
     * canEdit is fixed for the controller's life and decides whether the adapter, dragging and the
     * footer allow editing.
     */
    public TodoListViewBaseControllerImpl( boolean canEdit )
    {
        this.canEdit = canEdit;
        adapter = new TodoListViewAdapter( canEdit );
        todoObjDao = DaoProvider.getTodoObjDao();
    }

    @Override
    public void attach( TodoListControllerContract viewer )
    {
        super.attach( viewer );
        if (viewer != null)
        {
            View rootView = viewer.getRootView();
            final TodoListViewBaseControllerImpl impl = this;
            listView = rootView.findViewById( R.id.list_view );

            // The footer is always inflated so its fields and listeners exist, but it is added to
            // the list only when canEdit.
            View footerView = createFooterView( rootView );

            etNewTask = footerView.findViewById( R.id.et_new_task_item_note_todo_fragment );
            etNewTask.setVisibility( canEdit ? View.VISIBLE : View.GONE );
            cbNewTask = footerView.findViewById( R.id.cb_item_note_todo_fragment_footer );
            // Blank or whitespace-only text is ignored; otherwise the field is cleared and the
            // text handed to the viewer. Returning true consumes the action in either case.
            etNewTask.setOnEditorActionListener( ( textView, i, keyEvent ) ->
            {

                String strNewTask = textView.getText().toString();
                if (!StringUtils.isEmptyWithTrim( strNewTask ))
                {

                    impl.needMoveToLast = true;
                    if (impl.etNewTask != null)
                    {
                        impl.etNewTask.setText( "" );
                    }

                    TodoListControllerContract currentViewer = impl.getViewer();
                    if (currentViewer != null)
                    {
                        currentViewer.addNewTodo( strNewTask );
                    }
                }
                return true;
            } );
            // The checkbox works as a submit button: same flow as the keyboard action, then it
            // unchecks itself so it never stays ticked.
            cbNewTask.setOnClickListener( view ->
            {
                String strNewTask = impl.etNewTask.getText().toString();
                if (!StringUtils.isEmptyWithTrim( strNewTask ))
                {
                    impl.needMoveToLast = true;
                    if (impl.etNewTask != null)
                    {
                        impl.etNewTask.setText( "" );
                    }
                    TodoListControllerContract currentViewer = impl.getViewer();
                    if (currentViewer != null)
                    {
                        currentViewer.addNewTodo( strNewTask );
                    }
                }
                impl.cbNewTask.setChecked( false );
            } );
            // Tapping the field scrolls to the last row and focuses it, but only while a viewer is
            // attached.
            etNewTask.setOnClickListener( v ->
            {
                if (impl.isViewerAttached())
                {
                    impl.moveToLast();
                }
            } );
            listView.setDragEnabled( canEdit );
            // Drops are forwarded with the list's from and to positions only when a drag listener
            // has been set.
            listView.setDropListener( ( from, to ) ->
            {
                if (impl.onDragListener != null)
                {
                    impl.onDragListener.onItemMove( from, to );
                }
            } );
            // Speed by how far w reaches into the scroll zone: past 0.8 it becomes item count
            // times 1000, so 20 items give 20000; otherwise it is 10 times w, so w of 0.5 gives 5.
            listView.setDragScrollProfile( ( w, t ) ->
            {
                if (w > 0.8f)
                {
                    // Traverse all elements in the beginning and the end
                    return impl.adapter.getCount() / 0.001f;
                } else
                {
                    return 10.f * w;
                }
            } );
            if (canEdit)
            {
                // Added before setAdapter, the order older ListView versions require for footers;
                // the false flag makes the footer row not selectable.
                listView.addFooterView( footerView, "", false );
            }

            listView.setAdapter( this.adapter );
        }
    }

    private View createFooterView( View rootView )
    {
        LayoutInflater mLayoutInflater = LayoutInflater.from( rootView.getContext() );
        return mLayoutInflater.inflate( R.layout.footer_item_todo_fragment, null, false );
    }

    @Nullable
    @Override
    public List<TodoObj> getItems()
    {
        return adapter != null ? adapter.getItems() : null;
    }

    @Override
    public void setAddNewTodoListener( AddNewTodoListener listener )
    {
        // Wrapping the caller's listener means a null listener turns adapter callbacks into no-ops
        // instead of failures.
        adapter.setAddNewTodoListener( s ->
        {
            if (listener != null)
            {
                listener.addNewTodo( s );
            }
        } );
    }

    @Override
    public void setOnTodoChangeListener( OnTodoChangeListener listener )
    {
        adapter.setOnTodoChangeListener( () ->
        {
            if (listener != null)
            {
                listener.onTodoChanged();
            }
        } );
    }

    @Override
    public void setOnTodoClickListener( OnTodoClickListener listener )
    {
        // Adapter single clicks map to onItemSingleClick; the other three events pass through
        // under the same names.
        adapter.setOnTodoClickListener( new TodoListViewAdapter.OnTodoClickListener()
        {
            @Override
            public void onCheckBoxClick( TodoObj todoObj )
            {
                if (listener != null)
                {
                    listener.onCheckBoxClick( todoObj );
                }
            }

            @Override
            public void onSingleClick( TodoObj todoObj )
            {
                if (listener != null)
                {
                    listener.onItemSingleClick( todoObj );
                }
            }

            @Override
            public void onDoubleClick( TodoObj todoObj )
            {
                if (listener != null)
                {
                    listener.onDoubleClick( todoObj );
                }
            }

            @Override
            public void onLongClick( TodoObj todoObj )
            {
                if (listener != null)
                {
                    listener.onLongClick( todoObj );
                }
            }
        } );
    }

    @Override
    public void setOnDragListener( OnDragListener listener )
    {
        // Kept here rather than in the adapter; the drop listener set in attach reads it on each
        // drop, so it can be replaced at any time.
        this.onDragListener = listener;
    }

    @Nullable
    @Override
    public String getEnterTask()
    {
        // Null when no viewer is attached or no field exists, which lets callers tell missing
        // input from empty input.
        return isViewerAttached() && etNewTask != null ? etNewTask.getText().toString() : null;
    }

    @Override
    public void clearEnterTask()
    {
        if (isViewerAttached() && etNewTask != null)
        {
            etNewTask.setText( "" );
        }
    }

    @Nullable
    @Override
    public EditText getEtNewTask()
    {
        // This implementation returns null unconditionally, so callers cannot reach the footer
        // views through it.
        return null;
    }

    @Nullable
    @Override
    public CheckBox getCbNewTask()
    {
        return null;
    }

    @Override
    public void setItems( OrderedCollection items )
    {
        adapter.setItems( items );

        final TodoListViewBaseControllerImpl impl = this;
        // Posted so the viewer adds dividers after this call returns rather than inside it.
        HandlerUtils.post( () ->
        {
            TodoListControllerContract viewer = impl.getViewer();
            if (viewer != null)
            {
                viewer.addDividersBelowList();
            }
        } );

        if (items.size() == 0 && !isFirstTodoLoaded)
        {
            HandlerUtils.postDelayed( () ->
            {
                if (impl.etNewTask != null)
                {
                    impl.etNewTask.requestFocus();
                }
                TodoListControllerContract viewer = impl.getViewer();
                if (viewer != null)
                {
                    viewer.showInput();
                }
            }, 250 );
        } else
        {
            if (needMoveToLast)
            {
                moveToLast();
            }
        }

        // Both flags reset on every call, so one submit causes at most one scroll and the
        // empty-list prompt can only come from the first call.
        isFirstTodoLoaded = true;
        needMoveToLast = false;
    }

    private void moveToLast()
    {
        if (isViewerAttached())
        {
            listView.setSelection( adapter.getCount() - 1 );
            final TodoListViewBaseControllerImpl impl = this;
            listView.postDelayed( () -> impl.etNewTask.requestFocus(), 10 );
        }
    }

    @Override
    public void detach()
    {
        // Clears the drag listener and unlinks the adapter before the weak viewer reference is
        // cleared; listView must have been set by attach.
        onDragListener = null;
        listView.setAdapter( null );
        listView = null;
        super.detach();
    }
}
