package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.mobeta.android.dslv.DragSortListView;
import com.taldevo.nimbusnote.adapters.NoteTodoListAdapter;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.interfaces.OnNoteTodoChangeListener;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.KeyboardStateChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.TodoListChangedEvent;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.TodoListItem;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class NoteTodoFragment extends Fragment {

    /**
     * Shared bus taken from App; it stays null when onCreate returns early for a missing note,
     * which leaves the fragment unregistered for its whole life.
     */
    private EventBus eventBus;
    private CheckBox cbNewTask;
    private EditText etNewTask;
    /**
     * Divider pitch in pixels, used both as each divider's top margin and as the step for counting
     * how many dividers fit.
     */
    private int marginTop;
    private LinearLayout llContainer;
    private LinearLayout.LayoutParams viewLayoutParams;
    /**
     * Tally of unchecked items, reset and rebuilt by the runnable that setTodoCount posts.
     */
    private int count = 0;
    OnNoteTodoChangeListener todoChangeListener;
    Context context;
    String noteGlobalId;
    LinearLayout llTodoLabelBlock;
    DBOperation dbOperation;
    /**
     * Replaced by setTodoListView with the list loaded for the note and handed to the adapter;
     * onPause saves this same list.
     */
    ArrayList<TodoListItem> todoList;
    InputMethodManager inputMethodManager;
    DragSortListView todoListView;
    NoteTodoListAdapter adapter;
    View footerView;
    /**
     * Set by every edit path; onPause writes to the database only while this is true.
     */
    public boolean isTodoEdited;
    public TextView tvTodoCount;


    // NOTE: region Drop And Drag Listeners
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        // Moves an item by taking it from position from and reinserting it at index to.
        @Override
        public void drop(int from, int to) {
            isTodoEdited = true;
            TodoListItem item = adapter.getItem(from);
            adapter.notifyDataSetChanged();
            adapter.remove(item);
            adapter.insert(item, to);
        }
    };
    private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
        @Override
        public void remove(int which) {
            isTodoEdited = true;
            adapter.remove(adapter.getItem(which));
        }
    };
    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {
            // In the top fifth of the drag-scroll zone (w above 0.8), the speed is the item count
            // divided by 0.001, so 30 items give 30000; below that it grows linearly, with w 0.5
            // giving 5.
            if (w > 0.8f) {
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    /**
     * Stores the id in the arguments so that onCreate reads it back, including after the fragment
     * is recreated.
     */
    public static NoteTodoFragment getInstance(String noteGlobalId) {
        NoteTodoFragment fragment = new NoteTodoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("note_global_id", noteGlobalId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        this.context = activity;
        // Throws ClassCastException if the host activity does not implement
        // OnNoteTodoChangeListener.
        this.todoChangeListener = (OnNoteTodoChangeListener) activity;
        this.inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initDBConnection();
        super.onAttach(activity);
    }

    @Override
    public void onStop() {
        // Unregisters to pair with the registration in onCreate or onResume, so no events arrive
        // while the fragment is stopped.
        if (eventBus != null && eventBus.isRegistered(this))
            eventBus.unregister(this);
        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.noteGlobalId = (String) getArguments().get("note_global_id");
            // A missing id, or a note absent from the database, returns before eventBus is
            // assigned, so onResume also skips registration and no events reach this fragment.
            if (noteGlobalId == null || !App.getDBOperation().isExistNote(noteGlobalId)) {
                return;
            }
        }
        eventBus = App.getEventBus();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.note_todo_fragment, null, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initListeners();

    }

    private void initListeners() {
        llTodoLabelBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                todoChangeListener.onTodoLabelClick();
            }
        });
    }

    private void initUI(View rootView) {
        todoList = new ArrayList<>();
        viewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each divider is one density-scaled pixel plus one high, and the dividers are 48dp apart;
        // at density 2 that is 3 px high with a 97 px pitch, since the cast truncates.
        viewLayoutParams.height = ((int) (1 * getResources().getDisplayMetrics().density + 1));
        marginTop = ((int) (48 * getResources().getDisplayMetrics().density + 1));
        viewLayoutParams.topMargin = marginTop;


        llTodoLabelBlock = rootView.findViewById(R.id.ll_todo_label_block_note_todo_fragment);
        llContainer = rootView.findViewById(R.id.ll_dividers_container_note_todos_fragment);
        tvTodoCount = rootView.findViewById(R.id.todoCount_note_todo_fragment);
        todoListView = rootView.findViewById(R.id.listView_note_todo_fragment);
        // The listeners read the adapter field when they run, so they act on whichever adapter
        // setTodoListView created last.
        todoListView.setDropListener(onDrop);
        todoListView.setRemoveListener(onRemove);
        todoListView.setDragScrollProfile(ssProfile);
    }

    public void setNoteGlobalId(String noteGlobalId) {
        this.noteGlobalId = noteGlobalId;
    }

    public void initDBConnection() {
        dbOperation = App.getDBOperation();
        dbOperation.openDBConnection();
    }

    public void openDB() {
        if (!isOpenDBConnection()) {
            dbOperation.openDBConnection();
        }
    }

    public boolean isOpenDBConnection() {
        return dbOperation.isOpenDBConnection();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isTodoEdited) {
            int tempCount = 0;
            for (TodoListItem todoListItem : todoList) {
                if (!todoListItem.isChecked())
                    tempCount++;
            }
            final int finalTempCount = tempCount;
            Note.deleteTodos(noteGlobalId);
            Note.addTodos(todoList);

            ContentValues values = new ContentValues();
            values.put("global_id", noteGlobalId);
            // Marks the note unsynced and stamps its update time in seconds.
            values.put("is_synced", "false");
            values.put("todo_count", finalTempCount);
            values.put("date_updated", DateTime.getCurrentTimeInSeconds());

            App.getDBOperation().updateNote(values, SyncLog.WRITE_FALSE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (eventBus != null && !eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        setTodoCount();
        openDB();
    }

    private void setTodoListView(final boolean isFromAddNewTask) {
        String count = dbOperation.getNoteTodoCount(noteGlobalId);
        tvTodoCount.setText(String.valueOf(count));
        todoList = Note.getNoteTodos(noteGlobalId);
        adapter = new NoteTodoListAdapter(getActivity(), todoListView, noteGlobalId, todoList);

        // The footer is built and wired only once, so later calls do not add a second footer, and
        // its handlers reach the newest adapter through the field.
        if (footerView == null) {
            footerView = createFooter();
            etNewTask = footerView.findViewById(R.id.et_new_task_item_note_todo_fragment);
            cbNewTask = footerView.findViewById(R.id.cb_item_note_todo_fragment_footer);
            etNewTask.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    String strNewTask = textView.getText().toString();
                    if (!StringUtils.isEmpty(strNewTask)) {
                        adapter.addNewTodo(strNewTask);
                        scrollToLast();
                        etNewTask.setText("");
                        etNewTask.requestFocus();
                        isTodoEdited = true;
                    }
                    return true;
                }
            });

            // Tapping the footer checkbox adds the typed text the same way, then unchecks the box
            // so it always returns to its empty state.
            cbNewTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String strNewTask = etNewTask.getText().toString();
                    if (!StringUtils.isEmpty(strNewTask)) {
                        adapter.addNewTodo(strNewTask);
                        scrollToLast();
                        etNewTask.setText("");
                        etNewTask.requestFocus();
                        isTodoEdited = true;
                    }
                    cbNewTask.setChecked(false);
                }
            });
            // Added as a non-selectable footer and kept before setAdapter, the order ListView
            // requires before Android 4.4.
            todoListView.addFooterView(footerView, "", false);
        }

        todoListView.setAdapter(adapter);
        // Calls made after adding a task leave the existing dividers in place.
        if (!isFromAddNewTask) {
            addDividersBelowList();
        }
    }

    public void setTodoListView() {
        setTodoListView(false);
    }

    private void scrollToLast() {
        // Targets the last adapter position, which is the newest item, because the footer sits
        // after the adapter's rows.
        todoListView.setSelection(adapter.getCount() - 1);
    }

    private void addDividersBelowList() {
        // The measured height is known only after layout, so filling waits for the next global
        // layout, and the listener removes itself so it runs once.
        llContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fillByViews(llContainer.getMeasuredHeight());
                llContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

    private void fillByViews(int containerHeight) {
        // Clearing first keeps reruns, such as after a configuration change, from stacking extra
        // dividers.
        llContainer.removeAllViews();
        // Integer division gives one divider per pitch step: a 970 px container with a 97 px pitch
        // holds 10.
        int count = (containerHeight / marginTop);
        for (int i = 0; i < count; i++) {
            llContainer.addView(getNewView());
        }
    }

    private View getNewView() {
        // The colour follows the current theme each time a divider is created.
        int dividerColor = ThemeUtils.isDarkTheme() ?
                R.color.todo_list_divider_dark : R.color.todo_list_divider_light;
        View view = new View(context);
        view.setLayoutParams(viewLayoutParams);
        view.setBackgroundColor(getResources().getColor(dividerColor));
        return view;
    }

    /**
     * Returns null if inflation throws OutOfMemoryError.
     */
    View createFooter() {
        View item = null;
        try {
            item = getActivity().getLayoutInflater().inflate(R.layout.footer_48_item_todo_fragment, null, false);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return item;
    }

    public void setTodoCount() {
        todoListView.post(new Runnable() {
            @Override
            public void run() {
                count = 0;
                for (TodoListItem item : todoList) {
                    if (!item.isChecked()) {
                        count++;
                    }
                }
                tvTodoCount.setText(String.valueOf(String.valueOf(count)));
            }
        });

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Sizes change with the configuration, so the dividers are refilled for the new container
        // height.
        addDividersBelowList();
    }


    // NOTE: region EventBus Events
    public void onEvent(TodoListChangedEvent event) {
        isTodoEdited = true;
        int tempCount = 0;
        for (TodoListItem todoListItem : todoList) {
            if (!todoListItem.isChecked())
                tempCount++;
        }
        tvTodoCount.setText(String.valueOf(String.valueOf(tempCount)));
    }

    public void onEvent(KeyboardStateChangedEvent event) {
        // When the keyboard is shown, the list reaches the bottom and the dividers shift up 16dp.
        // When it is hidden, footer focus is dropped, 60dp is left under the list and the dividers
        // are pulled up 76dp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) todoListView.getLayoutParams();
        RelativeLayout.LayoutParams ll_layoutParams = (RelativeLayout.LayoutParams) llContainer.getLayoutParams();
        if (event.isVisible()) {
            layoutParams.bottomMargin = 0;
            ll_layoutParams.topMargin = -DeviceUtils.getRealPixelsFromDp(getActivity(), 16);
            todoListView.setLayoutParams(layoutParams);
            llContainer.setLayoutParams(ll_layoutParams);
        } else {
            if (etNewTask.isFocused()) {
                etNewTask.clearFocus();
            }
            layoutParams.bottomMargin = DeviceUtils.getRealPixelsFromDp(getActivity(), 76 - 16);
            ll_layoutParams.topMargin = DeviceUtils.getRealPixelsFromDp(getActivity(), -76);
            todoListView.setLayoutParams(layoutParams);
            llContainer.setLayoutParams(ll_layoutParams);
        }

        // The delay lets the new margins take effect before the list scrolls to its last item.
        etNewTask.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollToLast();
            }
        }, 200);
    }
}
