package com.taldevo.nimbusnote.material.v4.ui.views.todo.impl;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bvblogic.nimbusnote.R;
import com.mobeta.android.dslv.DragSortListView;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.adapters.drag_and_drop.TodoListViewAdapter;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TodoObjDao;
import co.lorretia.note.db.tables.TodoObj;
import com.taldevo.nimbusnote.material.v4.ui.views.todo.TodoListController;
import com.taldevo.nimbusnote.material.v4.ui.views.todo.TodoListControllerContract;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

public class TodoListViewBaseControllerImpl extends TodoListController {

    /**
     * Created with the controller, so the listener setters work whether they are called before or
     * after attach.
     */
    private TodoListViewAdapter adapter = new TodoListViewAdapter();
    private OnDragListener onDragListener;
    private EditText etNewTask;
    private CheckBox cbNewTask;
    private DragSortListView listView;
    /**
     * needMoveToLast is set by a submit and cleared by the next setItems. isFirstTodoLoaded
     * becomes true after the first setItems and stays true.
     */
    private boolean needMoveToLast, isFirstTodoLoaded;
    private TodoObjDao todoObjDao = DaoProvider.getTodoObjDao();

    @Override
    public void attach(TodoListControllerContract viewer) {
        super.attach(viewer);

        if (viewer != null) {
            View rootView = viewer.getRootView();

            listView = rootView.findViewById(R.id.list_view);
            View footerView = createFooterView(rootView);

            etNewTask = footerView.findViewById(R.id.et_new_task_item_note_todo_fragment);
            cbNewTask = footerView.findViewById(R.id.cb_item_note_todo_fragment_footer);
            // Returning true consumes every editor action, even when the text is blank. Blank or
            // whitespace-only text adds nothing and leaves the input as it is.
            etNewTask.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                String strNewTask = textView.getText().toString();
                if (!StringUtils.isEmptyWithTrim(strNewTask)) {
                    // Set before the host is told, so the next setItems call scrolls to the new
                    // last row.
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
            // Works as a submit button with the same non-blank check and hand-off as the editor
            // action, then unticks the box so it never stays checked.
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

            etNewTask.setOnClickListener(v -> {
                if (isViewerAttached()) {
                    moveToLast();
                }
            });
            // Rows are read from the adapter at their pre-drop positions, then reloaded from the
            // DAO by globalId. The listener gets those objects along with both positions. Without
            // a listener, the drop is looked up but not reported.
            listView.setDropListener((int fromPosition, int toPosition) -> {
                TodoObj from = adapter.getItem(fromPosition);
                TodoObj to = adapter.getItem(toPosition);

                from = todoObjDao.get(from.realmGet$globalId());
                to = todoObjDao.get(to.realmGet$globalId());

                if (onDragListener != null) {
                    onDragListener.onItemMove(from, to, fromPosition, toPosition);
                }
            });
            // Above a weight of 0.8, the speed is the item count divided by 0.001, so 20 items
            // gives 20000. Below that, the speed is linear: a weight of 0.5 gives 5.
            listView.setDragScrollProfile((weight, time) -> {
                float multiplier;
                if (weight > 0.8f) {
                    final float max = adapter.getCount() / 0.001f;
                    multiplier = max;
                } else {
                    multiplier = 10.0f * weight;
                }
                return multiplier;
            });
            // The footer is added before setAdapter and marked not selectable.
            listView.addFooterView(footerView, "", false);
            listView.setAdapter(adapter);
        }
    }

    private View createFooterView(View rootView) {
        return LayoutInflater.from(rootView.getContext()).inflate(R.layout.footer_item_todo_fragment, null, false);
    }

    @Override
    public void setAddNewTodoListener(AddNewTodoListener listener) {
        // The caller's listener is captured in the adapter callback. A null listener is accepted,
        // and its calls are then skipped.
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
        adapter.setOnTodoClickListener(new TodoListViewAdapter.OnTodoClickListener() {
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
        this.onDragListener = listener;
    }

    @Override
    public String getEnterTask() {
        // Returns null, not an empty string, while no host is attached.
        String task = null;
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

    @Override
    public EditText getEtNewTask() {
        return null;
    }

    @Override
    public CheckBox getCbNewTask() {
        return null;
    }

    @Override
    public void setItems(OrderedCollection items) {
        // Dividers are requested in a posted task, after the adapter holds the new items, and
        // skipped if the host is gone by then.
        adapter.setItems(items);
        HandlerUtils.post(() -> {
            TodoListControllerContract viewer = getViewer();
            if (viewer != null) {
                viewer.addDividersBelowList();
            }
        });

        // Only the first setItems, and only with zero items, focuses the input and asks the host
        // to show it 250 ms later. Any other call scrolls to the end only when a submit is
        // pending.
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
        // Both flags are reset on every call, so a pending scroll is dropped if this call took the
        // first-empty branch.
        isFirstTodoLoaded = true;
        needMoveToLast = false;
    }

    private void moveToLast() {
        if (isViewerAttached()) {
            // With no items the target selection is -1. Focus is requested in a task posted 10 ms
            // later on the list.
            listView.setSelection(adapter.getCount() - 1);
            listView.postDelayed(() -> etNewTask.requestFocus(), 10);
        }
    }

    @Override
    public void dettach() {
        // Needs a prior attach with a non-null viewer, since listView is dereferenced. The adapter
        // is unset before the host reference is cleared.
        onDragListener = null;
        listView.setAdapter(null);
        listView = null;
        super.dettach();
    }
}
