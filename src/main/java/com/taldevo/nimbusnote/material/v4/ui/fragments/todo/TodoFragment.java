package com.taldevo.nimbusnote.material.v4.ui.fragments.todo;

import ablack13.blackhole_core.utils.KeyboardHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.TooltipManager;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;
import co.lorretia.note.db.tables.TodoObj;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.menu.ReminderItemMenuView;
import com.taldevo.nimbusnote.material.v4.ui.menu.SwitchItemMenuView;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.ui.views.todo.TodoListController;
import com.taldevo.nimbusnote.material.v4.ui.views.todo.TodoListControllerContract;
import com.taldevo.nimbusnote.material.v4.ui.views.todo.impl.TodoListViewBaseControllerImpl;
import com.taldevo.nimbusnote.material.v4.ui.views.todo.impl.TodoRecyclerBaseControllerImpl;
import com.taldevo.nimbusnote.material.v4.ui.views.toolbar.TodoToolbarLabelCountView;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

public class TodoFragment extends BasePanelFragment<TodoView, TodoPresenter> implements TodoView,
        TodoListControllerContract {
    /**
     * These keys are shared by the Intent extras and the fragment arguments, although
     * getExtrasFromIntent reads only the fragment arguments.
     */
    private static final String ONLY_EDIT_MODE = "only_edit_mode";
    private static final String NOTE_GLOBAL_ID = "note_global_id";
    private String noteGlobalId;
    /**
     * Stays null until getExtrasFromIntent sets it; getCurrentTodoMode falls back to EDIT_TODO
     * when it is unset.
     */
    private TodoView.TODO_MODE currMode;
    /**
     * Pixel height of one to-do row, set in onCreate. fillByViews also divides by it to count the
     * divider lines.
     */
    private int marginTop;

    private TodoView.OnActiveTodoCountChangeListener todoCountChangeListener;
    private TodoToolbarLabelCountView labelCountView;

    private TodoListController todoController;

    private LinearLayout llContainer;
    private LinearLayout.LayoutParams viewLayoutParams;

    public static Intent addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId) {
        baseIntent.putExtra(NOTE_GLOBAL_ID, noteGlobalId);
        return baseIntent;
    }

    public static TodoFragment newInstance(String noteId) {
        TodoFragment todoFragment = new TodoFragment();
        Bundle args = new Bundle();
        args.putString(NOTE_GLOBAL_ID, noteId);
        todoFragment.setArguments(args);
        return todoFragment;
    }

    /**
     * Passing onlyEditMode as true forces EDIT_TODO, whatever state the stored note is in.
     */
    public static Intent addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId, boolean onlyEditMode) {
        baseIntent.putExtra(NOTE_GLOBAL_ID, noteGlobalId);
        baseIntent.putExtra(ONLY_EDIT_MODE, onlyEditMode);
        return baseIntent;
    }

    public static TodoFragment newInstance(String noteId, boolean onlyEditMode) {
        TodoFragment todoFragment = new TodoFragment();
        Bundle args = new Bundle();
        args.putString(NOTE_GLOBAL_ID, noteId);
        args.putBoolean(ONLY_EDIT_MODE, onlyEditMode);
        todoFragment.setArguments(args);
        return todoFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without valid arguments the fragment backs out at once, and the divider layout params
        // are never built.
        if (!getExtrasFromIntent()) {
            getActivity().onBackPressed();
        } else {
            viewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            //for hairline
            viewLayoutParams.height = (int) (1 * getResources().getDisplayMetrics().density + 1);
            //todolist item height
            marginTop = (int) (48.0F * getResources().getDisplayMetrics().density + 1);
            viewLayoutParams.topMargin = marginTop;
        }
    }

    /**
     * Must run after the view exists, because getRootView returns getView(). A layout containing
     * R.id.list_view gets the ListView-based controller; any other layout gets the
     * RecyclerView-based one.
     */
    private TodoListController createTodoController() {
        if (getRootView().findViewById(R.id.list_view) != null) {
            return new TodoListViewBaseControllerImpl();
        } else {
            return new TodoRecyclerBaseControllerImpl();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        todoController = createTodoController();

        super.onActivityCreated(savedInstanceState);

        // Attaching happens after super, once the base class has set up the fragment.
        todoController.attach(this);
    }

    @Override
    public void onDestroyView() {
        // Clearing the label listener stops later count changes from reaching the toolbar label of
        // a view being torn down.
        todoCountChangeListener = null;
        // destroy is also called in onDestroy, so the controller gets it twice when the fragment
        // is finally removed.
        todoController.destroy();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        todoController.destroy();
        super.onDestroy();
    }

    /**
     * Despite its name, this reads the fragment arguments. onlyEditMode gives EDIT_TODO. Otherwise
     * an existing non-temporary note gives EDIT_TODO, and a missing or temporary note gives
     * CREATE_TODO. Example: id "n1" with no flag and no stored note gives CREATE_TODO and returns
     * true.
     */
    private boolean getExtrasFromIntent() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString(NOTE_GLOBAL_ID);
            boolean onlyEditMode = getArguments().getBoolean(ONLY_EDIT_MODE, false);
            if (onlyEditMode) {
                currMode = TODO_MODE.EDIT_TODO;
            } else {
                NoteObj noteObj = DaoProvider.getNoteObjDao().get(noteGlobalId);
                if (noteObj != null && !noteObj.realmGet$isTemp()) {
                    currMode = TODO_MODE.EDIT_TODO;
                } else {
                    currMode = TODO_MODE.CREATE_TODO;
                }
            }
        }
        // Returns false when there are no arguments or no note id; only then does currMode also
        // stay null.
        return !(noteGlobalId == null || currMode == null);
    }

    @Override
    public TodoPresenter createPresenter() {
        return new TodoPresenterImpl();
    }

    //--------------------------------------------------------------------------------------------//
    //------------------------------------------Init Data-----------------------------------------//

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // The note label and the menu wiring depend on this load; see onNoteLoadedOrUpdated.
        getPresenter().loadNote();
    }

    //--------------------------------------------------------------------------------------------//
    //------------------------------------------Init Toolbar--------------------------------------//

    @Override
    public void inflateToolbar() {
        super.inflateToolbar();
        ToolbarLayoutView toolbarLayoutView = getToolbar1();
        toolbarLayoutView.setNavigation(R.drawable.ic_check_light_24px);
        toolbarLayoutView.removeAllViews();
        // Only the menu resource is chosen here; the item listeners are attached later by
        // initCreateTodoToolbar or initEditTodoToolbar.
        switch (getCurrentTodoMode()) {
            case CREATE_TODO:
                toolbarLayoutView.setMenu(R.menu.v4_menu_note_todos);
                break;

            case EDIT_TODO:
                toolbarLayoutView.setMenu(R.menu.v4_menu_edit_todos);
                break;
        }

        labelCountView = new TodoToolbarLabelCountView(getContext());
        // This listener feeds the toolbar count. Until inflateToolbar runs it is null, and the
        // change callback in initUI skips it.
        todoCountChangeListener = labelCountView.getTodoCountChangeListener();
        toolbarLayoutView.addView(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT),
                labelCountView);
    }

    private void initEditTodoToolbar() {
        ToolbarLayoutView toolbarLayoutView = getToolbar1();
        toolbarLayoutView.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());

        MenuItem menuTodoSwitchItem = toolbarLayoutView.getMenu().findItem(R.id.menu_action_bar_todo_switch);
        SwitchItemMenuView todoSwitchView = (SwitchItemMenuView) menuTodoSwitchItem.getActionView();
        // The switch starts from the stored show-completed preference, and each click flips it
        // through the presenter.
        todoSwitchView.init(getPresenter().isShowCompletedTodo());
        todoSwitchView.setOnClickListener(() -> getPresenter().invertCompletedTodoListMode());

        // The flag is flipped before the tooltip is shown, so the tooltip appears only the first
        // time.
        if(!presenter.isShowedTodoTooltip()) {
            presenter.invertShowedTodoTooltip();
            showTodoTooltip();
        }

    }

    private void showTodoTooltip() {
        // Runs after 1000 ms. By then the toolbar, menu or item may be gone, so each one is
        // null-checked before the tooltip is shown.
        HandlerUtils.postDelayed(() -> {
            if (getToolbar2() != null) {
                Menu menu = getToolbar2().getMenu();
                if (menu != null) {
                    MenuItem item = menu.findItem(R.id.menu_action_bar_todo_switch);
                    if (item != null) {
                        TooltipManager.showTooltipForToolbar(item, R.string.todo_tooltip);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Create mode hides both reminder items and then shows exactly one. If a reminder exists, the
     * single reminder item is shown, and its action view opens the chosen reminder type. Otherwise
     * the dropdown is shown, and its entries are handled by getToolbarMenu.
     */
    private void initCreateTodoToolbar() {
        ToolbarLayoutView toolbarLayoutView = getToolbar1();
        toolbarLayoutView.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbarLayoutView.setOnMenuItemClick(getToolbarMenu());
        Menu menu = toolbarLayoutView.getMenu();
        MenuItem menuReminderItem = menu.findItem(R.id.menu_action_bar_reminder_dropdown);

        menu.findItem(R.id.menu_action_bar_reminder_dropdown).setVisible(false);
        menu.findItem(R.id.menu_action_bar_reminder).setVisible(false);
        if (getPresenter().isReminderExist()) {
            menuReminderItem = menu.findItem(R.id.menu_action_bar_reminder);
            ReminderItemMenuView itemMenuView = (ReminderItemMenuView) menuReminderItem.getActionView();
            itemMenuView.init(getCurrentNoteId(), type -> {
                // The keyboard is hidden before a reminder screen opens over the typed text.
                KeyboardHelper.hide(getActivity());
                switch (type) {
                    case TIME:
                        openTimeReminder();
                        break;
                    case PLACE:
                        openPlaceReminder();
                        break;
                    case PHONE:
                        openPhoneReminder();
                        break;
                }
            });
        }
        menuReminderItem.setVisible(true);
    }

    private ToolbarLayoutView.OnMenuItemClick getToolbarMenu() {
        return item -> {
            switch (item.getItemId()) {
                case R.id.menu_action_bar_time_reminder_list:
                    openTimeReminder();
                    break;
                case R.id.menu_action_bar_place_reminder_list:
                    openPlaceReminder();
                    break;
                case R.id.menu_action_bar_phone_reminder_list:
                    openPhoneReminder();
                    break;
                case R.id.menu_action_bar_edit:
                    openEditor();
                    break;
            }
        };
    }

    /**
     * All open* helpers share one sequence: hide the keyboard, capture the half-typed task, clear
     * the field, open the target screen, then pass the captured text to the presenter. The text is
     * read before clearEnteringTodo, or it would be lost.
     */
    private void openEditor() {
        EditText etNewTask = todoController.getEtNewTask();
        if (etNewTask != null) {
            KeyboardHelper.hide(etNewTask);
        }
        String enterTaskStr = getEnteringTodo();
        clearEnteringTodo();

        OpenFragmentManager.openEditor(this, getCurrentNoteId(), false, true);
        getPresenter().updateNoteBeforeOpenEditor(enterTaskStr);
    }

    private void openTimeReminder() {
        EditText etNewTask = todoController.getEtNewTask();
        if (etNewTask != null) {
            KeyboardHelper.hide(etNewTask);
        }
        String enterTaskStr = getEnteringTodo();
        clearEnteringTodo();

        OpenFragmentManager.openNoteTimeReminder(this, getCurrentNoteId());
        getPresenter().updateNoteBeforeOpenEditor(enterTaskStr);
    }

    private void openPhoneReminder() {
        EditText etNewTask = todoController.getEtNewTask();
        if (etNewTask != null) {
            KeyboardHelper.hide(etNewTask);
        }
        String enterTaskStr = getEnteringTodo();
        clearEnteringTodo();

        OpenFragmentManager.openNotePhoneReminder(this, getCurrentNoteId());
        getPresenter().updateNoteBeforeOpenEditor(enterTaskStr);
    }

    private void openPlaceReminder() {
        EditText etNewTask = todoController.getEtNewTask();
        if (etNewTask != null) {
            KeyboardHelper.hide(etNewTask);
        }
        String enterTaskStr = getEnteringTodo();
        clearEnteringTodo();

        OpenFragmentManager.openPlaceReminder(this, getCurrentNoteId());
        getPresenter().updateNoteBeforeOpenEditor(enterTaskStr);
    }

    //--------------------------------------------------------------------------------------------//
    //------------------------------------------Init Content--------------------------------------//

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public void initUI(View mainView) {
        llContainer = mainView.findViewById(R.id.ll_dividers_container_note_todos_fragment);

        // Each list change re-sends the note id to the toolbar count label; the null check covers
        // the window before inflateToolbar and after onDestroyView.
        todoController.setOnTodoChangeListener(() -> {
            if (todoCountChangeListener != null) {
                todoCountChangeListener.onTodoCountChanged(getCurrentNoteId());
            }
        });

        todoController.setAddNewTodoListener(task -> getPresenter().addNewTodo(task));

        // A drag-reorder hands both items and their positions to the presenter, which reorders by
        // swapping their stored dates.
        todoController.setOnDragListener((fromItem, toItem, fromPosition, toPosition) ->
                getPresenter().interchangeDates(fromItem, toItem, fromPosition, toPosition));

        todoController.setOnTodoClickListener(new TodoListController.OnTodoClickListener() {
            @Override
            public void onSingleClick(TodoObj todoObj) {
                // A single click toggles the to-do's completed state by its global id.
                getPresenter().invertTodoState(todoObj.realmGet$globalId());
            }

            @Override
            public void onDoubleClick(TodoObj todoObj) {
                showRenameTodoDialog(todoObj);
            }

            @Override
            public void onLongClick(TodoObj todoObj) {
                showListContextMenu(todoObj);
            }
        });
    }

    @Override
    protected boolean isNeedRetainInstance() {
        // The instance is retained, so onDestroy, the second destroy call, does not run on
        // configuration changes.
        return true;
    }

    private void showListContextMenu(TodoObj todoObj) {
        // The order of these entries must match the indices 0 to 2 in the callback below.
        String[] items = {getString(R.string.edit_task),
                getString(R.string.text_delete),
                getString(R.string.text_mark_all_as_complete)};
        Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.theme(theme);
        builder.items(items);
        builder.itemsCallback((materialDialog, view, i, charSequence) -> {
            switch (i) {
                //EDIT TASK
                case 0:
                    showRenameTodoDialog(todoObj);
                    break;
                //DELETE
                case 1:
                    getPresenter().deleteTodo(todoObj.realmGet$globalId());
                    break;
                //COMPLETED
                case 2:
                    // The third entry marks the whole list as done, not only the item that was
                    // long-pressed.
                    getPresenter().markAllAsDone();
                    break;
            }
        });
        builder.show();
    }

    private void showRenameTodoDialog(TodoObj todoObj) {
        String todoGlobalId = todoObj.realmGet$globalId();
        String todoLabel = todoObj.realmGet$label();

        View customView = LayoutInflater.from(getContext()).inflate(R.layout.edit_text_material, null, false);
        EditText editText = customView.findViewById(R.id.et_text);
        editText.setSingleLine(false);
        editText.setMinLines(1);
        editText.setText(todoLabel);
        // Puts the cursor at the end of the current label.
        editText.setSelection(todoLabel.length());
        BaseDialogCompat.getIntance(getContext()).title(getString(R.string.text_edit_todo))
                .customView(customView, true)
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .onPositive((dialog, which) -> {
                    KeyboardHelper.hide(editText);
                    String endName = editText.getText().toString();
                    // Renames only to a non-empty, different label. For example, with "Milk"
                    // unchanged or with empty text, nothing is sent.
                    if (StringUtils.isNotEmpty(endName) && !todoLabel.equals(endName)) {
                        getPresenter().renameTodo(todoGlobalId, endName);
                    }
                }).onNegative((dialog, which) -> KeyboardHelper.hide(getContext(),
                dialog.findViewById(R.id.et_text))).show();
        // Opens the keyboard for the dialog's text field.
        KeyboardHelper.show(getContext());
    }

    @Override
    public int getLayoutRes() {
        // Depends on currMode having been set in onCreate; a null mode gets the edit layout.
        return getTodoMode() == TODO_MODE.CREATE_TODO ? R.layout.v4_fragment_todo_create : R.layout.v4_fragment_todo_edit;
    }

    //--------------------------------------------------------------------------------------------//

    @Override
    public void addDividersBelowList() {
        // Measured height is only known after a layout pass. The listener removes itself after its
        // first run, so the dividers are built once per call.
        llContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                fillByViews(llContainer.getMeasuredHeight());
                llContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void showInput() {
        KeyboardHelper.show(getActivity());
    }

    @Override
    public String getEnteringTodo() {
        return todoController.getEnterTask();
    }

    @Override
    public void clearEnteringTodo() {
        todoController.clearEnterTask();
    }

    @Override
    public void onNoteUpdateSuccesful() {
        // The activity result is set before backing out, so the caller learns whether the update
        // went through.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onNoteUpdateCancel() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().onBackPressed();
    }

    //--------------------------------------------------------------------------------------------//
    //------------------------------------------Getters-------------------------------------------//

    public TodoView.TODO_MODE getTodoMode() {
        return currMode;
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        // Always false: updates never block this UI.
        return false;
    }

    @Override
    public View getRootView() {
        // Null until the fragment's view has been created.
        return getView();
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    //--------------------------------------------------------------------------------------------//
    //------------------------------------------Logic---------------------------------------------//

    @Override
    public void onNoteLoadedOrUpdated(String noteLabel) {
        // labelCountView is null until inflateToolbar has run.
        if (labelCountView != null) {
            labelCountView.setLabel(noteLabel);
        }
        // Runs on every note load or update, so the toolbar listeners are re-initialised each
        // time.
        switch (getCurrentTodoMode()) {
            case CREATE_TODO:
                initCreateTodoToolbar();
                break;
            case EDIT_TODO:
                initEditTodoToolbar();
                break;
        }

    }

    @Override
    public void addNewTodo(String task) {
        getPresenter().addNewTodo(task);
    }

    @Override
    public void onListDataLoaded(OrderedCollection<TodoObj> todoObjList) {
        todoController.setItems(todoObjList);
    }

    private void fillByViews(int height) {
        llContainer.removeAllViews();
        // Integer division gives the number of divider lines. Example: a container 970 px high
        // with marginTop at 97 px gets 10 dividers; any remainder is dropped.
        int count = height / marginTop;
        for (int i = 0; i < count; i++) {
            llContainer.addView(getNewView());
        }
    }

    private View getNewView() {
        // The theme is checked for each divider, so the color matches whichever theme is active
        // when they are built.
        int themeType = ThemeUtils.isDarkTheme() ? R.color.todo_list_divider_dark : R.color.todo_list_divider_light;
        View view = new View(getContext());
        view.setLayoutParams(viewLayoutParams);
        view.setBackgroundColor(getResources().getColor(themeType));
        return view;
    }

    @Override
    public TodoView.TODO_MODE getCurrentTodoMode() {
        // Unlike getTodoMode, this stores EDIT_TODO as the default when the mode is unset.
        if (currMode == null) {
            currMode = TODO_MODE.EDIT_TODO;
        }
        return currMode;
    }

    //--------------------------------------------------------------------------------------------//
    //------------------------------------------Utils---------------------------------------------//

    @Override
    public boolean onBackPressed() {
        EditText etNewTask = todoController.getEtNewTask();
        if (etNewTask != null) {
            KeyboardHelper.hide(etNewTask);
        }
        // Back is consumed when the presenter reports changes or when non-blank text is still
        // being typed. updateNote is then started, and the screen closes through
        // onNoteUpdateSuccesful or onNoteUpdateCancel instead of here.
        if (getPresenter().isTodoChanged() || StringUtils.isNotEmptyWithTrim(getEnteringTodo())) {
            getPresenter().updateNote();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
