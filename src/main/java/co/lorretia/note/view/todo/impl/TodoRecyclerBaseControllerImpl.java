package co.lorretia.note.view.todo.impl;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.ShadowStateRecyclerScrollListener;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.adapter.drag_and_drop.SimpleItemTouchHelperCallback;
import co.lorretia.note.adapter.drag_and_drop.TodoRecyclerViewAdapter;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.view.FixedLinearLayoutManager;
import co.lorretia.note.view.todo.TodoListController;
import co.lorretia.note.view.todo.TodoListControllerContract;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;

public class TodoRecyclerBaseControllerImpl extends TodoListController
{
    private RecyclerView recyclerView;
    private TodoRecyclerViewAdapter adapter;
    private TodoObjDao todoObjDao;
    private boolean canEdit;

    private SimpleItemTouchHelperCallback callback;
    /**
     * Created only when canEdit; while null, drag-start requests from the adapter are ignored.
     */
    private ItemTouchHelper mItemTouchHelper;

    @Nullable
    private EditText etNewTask;
    @Nullable
    private CheckBox cbNewTask;

    private boolean needMoveToLast;
    // The order before a drag move; the adapter reports only the order after it.
    private List<TodoObj> orderBeforeMove;
    /**
     * False until the first setItems; only that first call may auto-focus the input for an empty
     * list.
     */
    private boolean isFirstTodoLoaded;

    public TodoRecyclerBaseControllerImpl( boolean canEdit )
    {
        this.canEdit = canEdit;
        adapter = new TodoRecyclerViewAdapter( canEdit );
        todoObjDao = DaoProvider.getTodoObjDao();
    }

    @Override
    public void attach( TodoListControllerContract viewer )
    {
        super.attach( viewer );
        if (viewer != null)
        {
            final View rootView = viewer.getRootView();

            recyclerView = rootView.findViewById( R.id.recyclerView );
            // getViewer is non-null here because the viewer passed in is still strongly held by
            // this call.
            recyclerView.setLayoutManager( new FixedLinearLayoutManager( getViewer().getRootView().getContext() ) );

            etNewTask = rootView.findViewById( R.id.et_new_task_item_note_todo_fragment );
            etNewTask.setVisibility( canEdit ? View.VISIBLE : View.GONE );
            cbNewTask = rootView.findViewById( R.id.cb_item_note_todo );
            // The field and checkbox live in the root view and are both hidden when editing is
            // off.
            cbNewTask.setVisibility( canEdit ? View.VISIBLE : View.GONE );
            // Ignored when editing is off or the text is blank; otherwise clears the field and
            // passes the text to the viewer. Returning true consumes the action either way.
            etNewTask.setOnEditorActionListener( ( textView, i, keyEvent ) ->
            {
                if (!canEdit)
                {
                    return true;
                }

                String strNewTask = textView.getText().toString();
                if (!StringUtils.isEmptyWithTrim( strNewTask ))
                {
                    needMoveToLast = true;
                    if (etNewTask != null)
                    {
                        etNewTask.setText( "" );
                    }

                    TodoListControllerContract currentViewer = getViewer();
                    if (currentViewer != null)
                    {
                        currentViewer.addNewTodo( strNewTask );
                    }
                }
                return true;
            } );
            // Same submit flow from the checkbox, which then unchecks itself so it acts as a
            // button.
            cbNewTask.setOnClickListener( view ->
            {
                if (!canEdit)
                {
                    return;
                }

                String strNewTask = etNewTask.getText().toString();
                if (!StringUtils.isEmptyWithTrim( strNewTask ))
                {
                    needMoveToLast = true;
                    if (etNewTask != null)
                    {
                        etNewTask.setText( "" );
                    }
                    TodoListControllerContract currentViewer = getViewer();
                    if (currentViewer != null)
                    {
                        currentViewer.addNewTodo( strNewTask );
                    }
                }
                cbNewTask.setChecked( false );
            } );
            etNewTask.setOnClickListener( v ->
            {
                if (isViewerAttached())
                {
                    moveToLast();
                }
            } );
            // Shows or hides the task_shadow view as scrolling changes; the listener is always
            // told the keyboard is hidden.
            recyclerView.addOnScrollListener( new ShadowStateRecyclerScrollListener( recyclerView )
            {
                @Override
                protected void onTodoTaskShadowVisibilityChanged( int visibility )
                {
                    rootView.findViewById( R.id.task_shadow ).setVisibility( visibility );
                }

                @Override
                protected boolean isKeyboardVisible()
                {
                    return false;
                }
            } );
            // With no item animator, adapter changes and drag moves appear without animation.
            recyclerView.setItemAnimator( null );

            // Drag starts requested by the adapter go to the touch helper, which exists only when
            // canEdit.
            adapter.setOnStartDragListener( viewHolder ->
            {
                if (mItemTouchHelper != null)
                {
                    mItemTouchHelper.startDrag( viewHolder );
                }
            } );

            if (canEdit)
            {
                callback = new SimpleItemTouchHelperCallback( adapter );
                mItemTouchHelper = new ItemTouchHelper( callback );
                mItemTouchHelper.attachToRecyclerView( recyclerView );
            }
            recyclerView.setAdapter( this.adapter );
        }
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
        adapter.setOnTodoClickListener( new TodoRecyclerViewAdapter.OnTodoClickListener()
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
        // Example: snapshot A,B,C,D and new order A,C,D,B give first 1 and last 3; position 1 now
        // holds C, not D, so B moved down and onItemMove(1, 3) fires. New order A,D,B,C gives
        // onItemMove(3, 1), because D from position 3 now sits at 1.
        adapter.setOnDragListener( new TodoRecyclerViewAdapter.OnDragListener()
        {
            @Override
            public boolean onItemMove( List<TodoObj> items )
            {
                // With no listener, no snapshot or a size change nothing is reported, but the
                // order is still snapshotted. Rows are compared by reference, not by equals.
                if (listener != null && orderBeforeMove != null && orderBeforeMove.size() == items.size())
                {
                    // One row moved: the first and last differing positions are its old and new
                    // places.
                    int first = 0;
                    while (first < items.size() && orderBeforeMove.get( first ) == items.get( first )) first++;
                    int last = items.size() - 1;
                    while (last > first && orderBeforeMove.get( last ) == items.get( last )) last--;
                    if (first < last)
                    {
                        if (items.get( first ) == orderBeforeMove.get( last ))
                        {
                            listener.onItemMove( last, first );
                        }
                        else
                        {
                            listener.onItemMove( first, last );
                        }
                    }
                }
                // A fresh snapshot after every step makes a long drag report each step against the
                // previous one rather than against where it started.
                orderBeforeMove = new ArrayList<>( items );
                // Returns true whether or not a move was reported.
                return true;
            }

            @Override
            public void onItemDismiss( int position )
            {
            }
        } );
    }

    @Nullable
    @Override
    public String getEnterTask()
    {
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
        // The field found in attach, or null before attach.
        return etNewTask;
    }

    @Nullable
    @Override
    public CheckBox getCbNewTask()
    {
        return cbNewTask;
    }

    @Nullable
    @Override
    public List<TodoObj> getItems()
    {
        return adapter != null ? adapter.getItems() : null;
    }

    private void moveToLast()
    {
        if (isViewerAttached())
        {
            recyclerView.scrollToPosition( adapter.getItemCount() - 1 );
            TodoRecyclerBaseControllerImpl impl = this;
            recyclerView.postDelayed( () ->
                    {
                        if (impl.etNewTask != null)
                        {
                            impl.etNewTask.requestFocus();
                        }
                    }, 10
            );
        }
    }

    @Override
    public void setItems( OrderedCollection<TodoObj> items )
    {
        adapter.setItems( items.items );
        // The snapshot starts as a copy of the loaded list, so the first drag step compares
        // against what was just loaded and later changes to that list do not alter it.
        orderBeforeMove = new ArrayList<>( items.items );

        final TodoRecyclerBaseControllerImpl impl = this;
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

    @Override
    public void detach()
    {
        // Unlinks the adapter and drops the view before the weak viewer reference is cleared;
        // recyclerView must have been set by attach. The touch helper and its callback are kept.
        recyclerView.setAdapter( null );
        recyclerView = null;
        super.detach();
    }
}
