package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.mobeta.android.dslv.DragSortListView;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.adapters.NoteTodoListAdapter;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.TodoListChangedEvent;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import co.lorretia.core.utils.generator.IdGenerator;
import com.taldevo.nimbusnote.utils.DateTime;
import com.taldevo.nimbusnote.utils.TodoListItem;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import de.greenrobot.event.EventBus;

import icepick.Icepick;
import icepick.Icicle;

import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;

public class QuickTodoFragment extends Fragment {

    @Icicle
    String action;
    @Icicle
    Note note;
    @Icicle
    ArrayList<TodoListItem> todoList;
    InputMethodManager inputMethodManager;
    DragSortListView todoListView;
    LinearLayout llTodoLabelBlock;
    NoteTodoListAdapter adapter;
    Context context;
    View footerView;
    /**
     * Set by any drag, footer add, toolbar "done" add or list-change event; onPause and onStop
     * write to the database only when it is true, and nothing here resets it.
     */
    public boolean isTodoEdited;
    private int count = 0;
    public TextView tvTodoCount;
    private Toolbar toolbar;
    private LinearLayout.LayoutParams viewLayoutParams;
    private int marginTop;
    private LinearLayout llContainer;
    private EventBus eventBus;
    private EditText etNewTask;
    private CheckBox cbNewTask;
    /**
     * Reorders by taking the dragged item out of the adapter and inserting it at the drop index,
     * and marks the list as edited so the new order is persisted on stop.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            isTodoEdited = true;
            TodoListItem item = adapter.getItem(from);
            adapter.notifyDataSetChanged();
            adapter.remove(item);
            adapter.insert(item, to);
        }

    };
    private DragSortListView.RemoveListener onRemove =
            new DragSortListView.RemoveListener() {
                @Override
                public void remove(int which) {
                    adapter.remove(adapter.getItem(which));

                }
            };
    /**
     * Drag-scroll speed: near the list edge (w above 0.8) the speed is the item count divided by
     * 0.001, so 10 items give 10000; otherwise it grows linearly, e.g. w = 0.5 gives 5.
     */
    private DragSortListView.DragScrollProfile ssProfile = new DragSortListView.DragScrollProfile() {
        @Override
        public float getSpeed(float w, long t) {

            if (w > 0.8f) {
                return ((float) adapter.getCount()) / 0.001f;
            } else {
                return 10.0f * w;
            }
        }
    };

    /**
     * Factory that passes the action and the serialized note through arguments under the keys
     * "ACTION" and "NOTE", which onCreate reads back on first creation.
     */
    public static QuickTodoFragment getInstance(String action, Note note) {
        QuickTodoFragment quickTodoFragment = new QuickTodoFragment();
        Bundle bundle = new Bundle();
        bundle.putString("ACTION", action);
        bundle.putSerializable("NOTE", note);
        quickTodoFragment.setArguments(bundle);
        return quickTodoFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        context = activity;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        super.onAttach(activity);
    }

    @Override
    public void onStop() {
        // Pairs with the registrations in onCreate, onActivityCreated and onResume, so events stop
        // reaching the fragment while it is not visible.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        if (isTodoEdited) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Note.deleteTodos(note.getGlobalId());
                    Note.addTodos(todoList);
                }
            }).run();
        }


        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Icepick.restoreInstanceState(this, savedInstanceState);

        // Arguments are read only when Icepick restored neither field, so a recreated fragment
        // does not run createTempNote again.
        if (action == null && note == null && getArguments() != null) {
            action = getArguments().getString("ACTION");
            note = (Note) getArguments().getSerializable("NOTE");
            initFragmentByAction();
        }

        if (action == null || note == null) {
            getActivity().finish();
        } else {
            note = Note.getNote(note.getGlobalId());
            todoList = Note.getNoteTodos(note.getGlobalId());
        }
        eventBus = App.getEventBus();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    private void initFragmentByAction() {
        if (action.equalsIgnoreCase("com.bvblogic.nimbusnote.activities.quicktodoactivity_CREATE_NEW_TODO")) {
            createTempNote();
        }
    }

    private void createTempNote() {
        ContentValues values = new ContentValues();
        values.put("global_id", note.getGlobalId());
        values.put("parent_id", note.getParentId());
        values.put("title", "Todo");
        values.put("is_synced", "true");
        values.put("note_temp", "true");
        if (note.getTags() != null && !TextUtils.isEmpty(note.getTags())) {
            values.put("tags", note.getTags());
        }
        values.put("unique_user_name", Account.UNIQUE_USER_NAME);
        App.getDBOperation().updateNote(values, SyncLog.WRITE_FALSE);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.quick_todo_fragment, null, false);
        initUI(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        eventBus = App.getEventBus();
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        initToolbar();
        setTodoCount();
        setTodoListView();
        etNewTask.requestFocus();
        KeyboardHelper.show(getActivity());
    }

    /**
     * The navigation button acts as "done". In create mode it first turns the new note into a real
     * one or removes it, then hides the keyboard and finishes the activity with RESULT_OK.
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (action.equals("com.bvblogic.nimbusnote.activities.quicktodoactivity_CREATE_NEW_TODO")) {
                    // Text still typed in the footer and not yet submitted is saved as a final
                    // item, given a new id and the current time in milliseconds.
                    if (etNewTask != null && etNewTask.getText().toString().length() > 0) {
                        isTodoEdited = true;
                        String todoLabel = etNewTask.getText().toString();
                        String todoGlobalId = IdGenerator.get(IdGenerator.ID.ATTACHMENT);
                        todoList.add(new TodoListItem(todoGlobalId, todoLabel, false,
                                String.valueOf(System.currentTimeMillis()), note.getGlobalId()));
                    }
                    // The first item's label becomes the note title and note_temp goes to "false";
                    // if the list is empty the placeholder note created by createTempNote is
                    // deleted instead of being kept.
                    if (todoList.size() > 0) {
                        ContentValues values = new ContentValues();
                        values.put("title", todoList.get(0).getLabel());
                        values.put("global_id", note.getGlobalId());
                        values.put("is_synced", "false");
                        values.put("note_temp", "false");
                        App.getDBOperation().updateNote(values, SyncLog.WRITE_FALSE);
                    } else {
                        App.getDBOperation().deleteNote(note.getGlobalId(), SyncLog.WRITE_FALSE);
                    }

                }

                KeyboardHelper.hide(getActivity(), etNewTask);
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        });

        initCustomToolbarTitle();
        initToolbarMenu();
    }

    private void initCustomToolbarTitle() {
        ToolbarHelper.removeAllViews(toolbar);
        View rootContainer = getActivity().getLayoutInflater().inflate(R.layout.quick_todo_actionbar_custom_view, null, false);
        tvTodoCount = rootContainer.findViewById(R.id.todo_count);
        ToolbarHelper.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT), rootContainer);
    }

    private void initToolbarMenu() {
        // The menu is cleared before inflating, because onStart calls this on every start and
        // items would otherwise pile up.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_quick_todo_material);
        Menu menu = toolbar.getMenu();
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_action_bar_time_reminder_list:
                        setTimeReminder();
                        break;
                    case R.id.menu_action_bar_place_reminder_list:
                        setPlaceReminder();
                        break;
                    case R.id.menu_action_bar_phone_reminder_list:
                        setPhoneReminder();
                        break;
                }
                return true;
            }
        });
        // set correct reminder-type in toolbar-menu
        MenuItem menuReminderItem = null;
        // Picks one reminder item to show from the stored reminder, checking in order: a non-empty
        // date gives the time item, non-empty lat and lng give the place item, a non-empty phone
        // gives the phone item. With no reminder, or none of these filled, the generic reminder
        // item is used.
        Reminder reminder = App.getDBOperation().getReminderByParentGlobalId(note.getGlobalId());
        if (reminder == null) {
            menuReminderItem = menu.findItem(R.id.menu_action_bar_reminder);
        } else {
            if (reminder.date != null && !reminder.date.equals("")) {
                menuReminderItem = menu.findItem(R.id.menu_action_bar_time_reminder);
                // The chosen reminder item uses an action view, so its inner button gets its own
                // click listener; the toolbar's menu-item listener is not relied on for it.
                ImageButton ico = menuReminderItem.getActionView().findViewById(R.id.menu_button);
                ico.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setTimeReminder();
                    }
                });
            } else {
                if (reminder.lat != null && reminder.lng != null
                        && !reminder.lat.equals("") && !reminder.lng.equals("")) {
                    menuReminderItem = menu.findItem(R.id.menu_action_bar_place_reminder);
                    ImageButton ico = menuReminderItem.getActionView().findViewById(R.id.menu_button);
                    ico.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            setPlaceReminder();
                        }
                    });
                } else {
                    if (reminder.phone != null && !reminder.phone.equals("")) {
                        menuReminderItem = menu.findItem(R.id.menu_action_bar_phone_reminder);
                        ImageButton ico = menuReminderItem.getActionView().findViewById(R.id.menu_button);
                        ico.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                setPhoneReminder();
                            }
                        });
                    }
                }
            }
        }
        // Covers a reminder whose date, location and phone are all empty, so a reminder item is
        // always made visible.
        if (menuReminderItem == null) {
            menuReminderItem = menu.findItem(R.id.menu_action_bar_reminder);
        }
        menuReminderItem.setVisible(true);
    }

    private void setPhoneReminder() {
        // The note is reread by global id so the reminder screen gets the current stored row, not
        // the copy held by this fragment.
        NoteOperator.phoneReminder(getActivity(), Note.getNote(note.getGlobalId()));
    }

    private void setTimeReminder() {
        NoteOperator.timeReminder(getActivity(), Note.getNote(note.getGlobalId()));
    }

    private void setPlaceReminder() {
        NoteOperator.placeReminder(getActivity(), Note.getNote(note.getGlobalId()));
    }

    /**
     * Binds views and prepares the layout params used for the divider lines that fill the area
     * below the list; the drag, remove and scroll listeners are attached here once per view.
     */
    private void initUI(View view) {
        toolbar = view.findViewById(R.id.toolbar);
        viewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Divider thickness is density + 1 pixels after truncation, e.g. 3 px at density 2.
        viewLayoutParams.height = (int) (1.f * getResources().getDisplayMetrics().density + 1);
        // Row spacing of 48 dp plus one pixel (97 px at density 2); it is both the divider top
        // margin and the divisor in fillByViews.
        marginTop = (int) (48.f * getResources().getDisplayMetrics().density + 1);
        viewLayoutParams.topMargin = marginTop;
        llTodoLabelBlock = view.findViewById(R.id.ll_todo_label_block_note_todo_fragment);
        llContainer = view.findViewById(R.id.ll_dividers_container_note_todos_fragment);
        todoListView = view.findViewById(R.id.listView_note_todo_fragment);
        todoListView.setDropListener(onDrop);
        todoListView.setRemoveListener(onRemove);
        todoListView.setDragScrollProfile(ssProfile);

    }

    @Override
    public void onPause() {
        super.onPause();
        if (isTodoEdited) {
            int tempCount = 0;
            for (TodoListItem todoListItem : todoList) {
                if (!todoListItem.isChecked()) tempCount++;
            }
            ContentValues values = new ContentValues();
            values.put("global_id", note.getGlobalId());

            values.put("parent_id", note.getParentId());
            if (note.getTags() != null && !TextUtils.isEmpty(note.getTags())) {
                values.put("tags", note.getTags());
            }
            values.put("is_synced", "false");
            values.put("todo_count", tempCount);
            values.put("date_updated", DateTime.getCurrentTimeInSeconds());

            App.getDBOperation().updateNote(values, SyncLog.WRITE_FALSE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is checked again here because onStop unregisters, and onCreate and
        // onActivityCreated do not run again when the fragment only returns from the stopped
        // state.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    public void setTodoListView() {
        adapter = new NoteTodoListAdapter(getActivity(), todoListView, note.getGlobalId(), todoList);

        // The footer is inflated and wired once per fragment instance; addFooterView inside this
        // block therefore runs only once, even though onStart calls this method repeatedly.
        if (footerView == null) {
            footerView = createFooter();
            etNewTask = footerView.findViewById(R.id.et_new_task_item_note_todo_fragment);
            cbNewTask = footerView.findViewById(R.id.cb_item_note_todo_fragment_footer);
            // The keyboard action on the footer field adds a non-empty entry through the adapter,
            // scrolls to it, clears the field and keeps focus for the next entry. It returns true
            // for empty text as well, so the action is consumed either way.
            etNewTask.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    String strNewTask = v.getText().toString();
                    if (!StringUtils.isEmpty(strNewTask)) {
                        adapter.addNewTodo(strNewTask);
                        scroolToLastAdded();
                        etNewTask.setText("");
                        etNewTask.requestFocus();
                        isTodoEdited = true;
                    }
                    return true;
                }
            });
            // Tapping the footer checkbox adds the typed text as a task the same way, and the
            // checkbox is always unchecked again so it works as a button.
            cbNewTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String strNewTask = etNewTask.getText().toString();
                    if (!StringUtils.isEmpty(strNewTask)) {
                        adapter.addNewTodo(strNewTask);
                        scroolToLastAdded();
                        etNewTask.setText("");
                        etNewTask.requestFocus();
                        isTodoEdited = true;
                    }
                    cbNewTask.setChecked(false);
                }
            });
            todoListView.addFooterView(footerView, "", false);
        }
        todoListView.setAdapter(adapter);
        addDividersBelowList();
    }

    private void scroolToLastAdded() {
        // Selects the last adapter position, i.e. the item just appended by addNewTodo.
        todoListView.setSelection(adapter.getCount() - 1);
    }

    private void addDividersBelowList() {
        // Waits 100 ms and then one global layout pass, so llContainer has a measured height
        // before dividers are counted. The listener removes itself after the first callback so it
        // runs only once per call.
        todoListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                llContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        fillByViews(llContainer.getMeasuredHeight());
                        llContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        }, 100);
    }

    private void fillByViews(int containerHeights) {
        llContainer.removeAllViews();
        // Number of divider lines is the container height divided by the row spacing, truncated:
        // 600 px with 97 px spacing gives 6. A zero height adds none, and existing dividers are
        // always removed first.
        int count = containerHeights / marginTop;
        for (int i = 0; i < count; i++) {
            llContainer.addView(getNewView());
        }
    }

    private View getNewView() {
        // The divider color resource is chosen by the current theme, dark or light.
        int isDark = ThemeUtils.isDarkTheme() ? R.color.todo_list_divider_dark : R.color.todo_list_divider_light;
        View view = new View(context);
        view.setLayoutParams(viewLayoutParams);
        view.setBackgroundColor(getResources().getColor(isDark));
        return view;
    }

    View createFooter() {
        return getActivity().getLayoutInflater().inflate(R.layout.footer_item_todo_fragment, null, false);
    }

    public void setTodoCount() {
        // Posted to the list view so the count is computed on the UI thread after the current
        // pass; tvTodoCount must already be set by initToolbar, which onStart calls first.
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

    private void showKeyboard() {
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    private void hideKeyboard(View etView) {
        inputMethodManager.hideSoftInputFromWindow(etView.getWindowToken(), 0);
    }

    public void setKeyboardVisibleState(boolean isVisible) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        addDividersBelowList();
    }

    public void onEvent(TodoListChangedEvent event) {
        isTodoEdited = true;
        int tempCount = 0;
        for (TodoListItem todoListItem : todoList) {
            if (!todoListItem.isChecked()) tempCount++;
        }
        tvTodoCount.setText(String.valueOf(String.valueOf(tempCount)));
    }
}
