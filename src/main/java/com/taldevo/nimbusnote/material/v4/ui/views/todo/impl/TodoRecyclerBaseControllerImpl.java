package com.taldevo.nimbusnote.material.v4.ui.views.todo.impl;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.adapters.drag_and_drop.SimpleItemTouchHelperCallback;
import com.taldevo.nimbusnote.material.v4.adapters.drag_and_drop.TodoListAdapter;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.TodoObj;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.todo.TodoListController;
import com.taldevo.nimbusnote.material.v4.ui.views.todo.TodoListControllerContract;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;
import com.taldevo.nimbusnote.material.v4.utils.TodoRecyclerScrollListener;

public class TodoRecyclerBaseControllerImpl extends TodoListController {

    private RecyclerView recyclerView;
    private TodoListAdapter adapter = new TodoListAdapter();
    private SimpleItemTouchHelperCallback callback;
    private ItemTouchHelper mItemTouchHelper;
    private EditText etNewTask;
    private CheckBox cbNewTask;
    private boolean needMoveToLast, isFirstTodoLoaded;
    private TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();

    @Override
    public void attach(TodoListControllerContract viewer) {
        super.attach(viewer);

        if (viewer != null) {
            View rootView = viewer.getRootView();

            recyclerView = rootView.findViewById(R.id.recyclerView);
            // The context comes from the viewer that super.attach just stored, and the parameter
            // still holds it strongly, so getViewer is non-null here.
            recyclerView.setLayoutManager(new FixedLinearLayoutManager(getViewer().getRootView().getContext()));
            etNewTask = rootView.findViewById(R.id.et_new_task_item_note_todo_fragment);
            cbNewTask = rootView.findViewById(R.id.cb_item_note_todo);
            // Consumes every editor action. Only non-blank text is cleared from the input and sent
            // to the host.
            etNewTask.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                String strNewTask = textView.getText().toString();
                if (!StringUtils.isEmptyWithTrim(strNewTask)) {
                    // Set before the host hears of the new text, so the next setItems scrolls to
                    // the new last row.
                    needMoveToLast = true;
                    if (etNewTask != null) {
                        etNewTask.setText("");
                    }
                    TodoListControllerContract viewer1 = getViewer();
                    if (viewer1 != null) {
                        viewer1.addNewTodo(strNewTask);
                    }
                }
                return true;
            });
            // Acts as a submit button with the same check as the editor action, then unticks
            // itself.
            cbNewTask.setOnClickListener(view -> {
                String strNewTask = etNewTask.getText().toString();
                if (!StringUtils.isEmptyWithTrim(strNewTask)) {
                    needMoveToLast = true;
                    if (etNewTask != null) {
                        etNewTask.setText("");
                    }
                    TodoListControllerContract viewer1 = getViewer();
                    if (viewer1 != null) {
                        viewer1.addNewTodo(strNewTask);
                    }
                }
                cbNewTask.setChecked(false);
            });

            // Tapping the input scrolls to the last row and refocuses the input, but only while a
            // host is attached.
            etNewTask.setOnClickListener(v -> {
                if (isViewerAttached()) {
                    moveToLast();
                }
            });

            recyclerView.addOnScrollListener(new TodoRecyclerScrollListener(recyclerView) {
                @Override
                protected void onTodoTaskShadowVisibilityChanged(boolean isVisible) {
                    // The shadow view is looked up in the captured root view on each change rather
                    // than kept in a field.
                    rootView.findViewById(R.id.task_shadow).setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
                }
            });
            recyclerView.setItemAnimator(null);

            // mItemTouchHelper is read when a drag starts, not now. Creating it a few lines below
            // is therefore enough, provided no drag starts before attach ends.
            adapter.setOnStartDragListener(viewHolder -> mItemTouchHelper.startDrag(viewHolder));

            recyclerView.setItemAnimator(null);

            // The callback wraps the adapter so drag gestures reach it. The helper is attached
            // before the adapter is set.
            callback = new SimpleItemTouchHelperCallback(adapter);
            mItemTouchHelper = new ItemTouchHelper(callback);
            mItemTouchHelper.attachToRecyclerView(recyclerView);
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void setAddNewTodoListener(AddNewTodoListener listener) {
        adapter.setAddNewTodoListener(item -> {
            if (listener != null) {
                listener.addNewTodo(item);
            }
        });
    }

    @Override
    public void setOnTodoChangeListener(OnTodoChangeListener listener) {
        adapter.setOnTodoChangeListener(() -> {
            if (listener != null) {
                listener.onTodoChanged();
            }
        });
    }

    @Override
    public void setOnTodoClickListener(OnTodoClickListener listener) {
        adapter.setOnTodoClickListener(new TodoListAdapter.OnTodoClickListener() {
            @Override
            public void onSingleClick(TodoObj todoObj) {
                if (listener != null) {
                    listener.onSingleClick(todoObj);
                }
            }

            @Override
            public void onDoubleClick(TodoObj todoObj) {
                if (listener != null) {
                    listener.onDoubleClick(todoObj);
                }
            }

            @Override
            public void onLongClick(TodoObj todoObj) {
                if (listener != null) {
                    listener.onLongClick(todoObj);
                }
            }
        });
    }

    @Override
    public void setOnDragListener(OnDragListener listener) {
        // Installs a new adapter listener on each call. Even with a null listener, the move
        // callback still returns true.
        adapter.setOnDragListener(new TodoListAdapter.OnDragListener() {
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Rows come from the adapter by position and are reloaded from the DAO by globalId
                // before being reported with both positions.
                TodoObj from = adapter.getItem(fromPosition);
                TodoObj to = adapter.getItem(toPosition);

                from = todoObjDao.get(from.realmGet$globalId());
                to = todoObjDao.get(to.realmGet$globalId());

                if (listener != null) {
                    listener.onItemMove(from, to, fromPosition, toPosition);
                }
                // Always reports the move as accepted, whatever the listener does.
                return true;
            }

            // Dismissals are ignored, and no row is removed.
            @Override
            public void onItemDismiss(int position) {
            }
        });
    }

    @Override
    public String getEnterTask() {
        String task = null;
        // Returns null, not an empty string, while no host is attached or before attach has found
        // the input.
        if (isViewerAttached() && etNewTask != null) {
            task = etNewTask.getText().toString();
        }
        return task;
    }

    @Override
    public void clearEnterTask() {
        if (isViewerAttached() && etNewTask != null) {
            etNewTask.setText("");
        }
    }

    /**
     * Unlike the ListView controller, returns the live widget, or null before attach.
     */
    @Override
    public EditText getEtNewTask() {
        return etNewTask;
    }

    @Override
    public CheckBox getCbNewTask() {
        return cbNewTask;
    }

    private void moveToLast() {
        if (isViewerAttached()) {
            // With no items the target position is -1. Focus is requested 10 ms later and skipped
            // if the input is gone by then.
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
            recyclerView.postDelayed(() -> {
                if (etNewTask != null) {
                    etNewTask.requestFocus();
                }

            }, 10);
        }
    }

    @Override
    public void setItems(OrderedCollection items) {
        adapter.setItems(items);
        // Dividers are requested in a posted task and skipped if the host is gone by then.
        HandlerUtils.post(() -> {
            TodoListControllerContract viewer = getViewer();
            if (viewer != null) {
                viewer.addDividersBelowList();
            }
        });

        if (items.size() == 0 && !isFirstTodoLoaded) {
            HandlerUtils.postDelayed(() -> {
                if (etNewTask != null) {
                    etNewTask.requestFocus();
                }

                TodoListControllerContract viewer = getViewer();
                if (viewer != null) {
                    viewer.showInput();
                }
            }, 250);
        } else {
            if (needMoveToLast) {
                moveToLast();
            }
        }

        // Reset on every call, so a pending scroll is used at most once.
        isFirstTodoLoaded = true;
        needMoveToLast = false;
    }

    @Override
    public void dettach() {
        // Needs a prior attach with a non-null viewer, since recyclerView is dereferenced. The
        // host reference is cleared last.
        recyclerView.setAdapter(null);
        recyclerView = null;
        super.dettach();
    }
}
