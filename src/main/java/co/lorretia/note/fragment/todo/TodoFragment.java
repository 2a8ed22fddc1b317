/*
 * Shows and edits the to-do items of one note, whose global id arrives in the fragment arguments.
 * onCreate reads those arguments and picks create or edit mode, and the mode then selects the
 * layout and the toolbar menu. onActivityCreated builds a list controller that matches the
 * inflated layout and attaches it. List, toolbar and dialog actions are forwarded to the
 * presenter, which calls back into the view methods here with loaded notes and lists. A back press
 * asks the presenter to update the note when the list or the typed entry has changed.
 */
package co.lorretia.note.fragment.todo;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.KeyboardHelper;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.TooltipManager;
import co.lorretia.note.view.menu.ReminderItemMenuView;
import co.lorretia.note.view.menu.SwitchItemMenuView;
import co.lorretia.note.view.todo.TodoListController;
import co.lorretia.note.view.todo.TodoListControllerContract;
import co.lorretia.note.view.todo.impl.TodoListViewBaseControllerImpl;
import co.lorretia.note.view.todo.impl.TodoRecyclerBaseControllerImpl;
import co.lorretia.note.view.toolbar.TodoToolbarLabelCountView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;

import java.util.List;

public class TodoFragment extends BasePanelFragment<TodoView, TodoPresenter> implements TodoView, TodoListControllerContract {

    /**
     * Argument and extra key; when true, getExtrasFromIntent goes straight to edit mode without
     * looking the note up.
     */
    private final static String ONLY_EDIT_MODE = "only_edit_mode";
    /**
     * Id of the note whose to-dos are shown; if it is null after reading the arguments, onCreate
     * leaves the screen.
     */
    private String noteGlobalId;
    /**
     * Set by getExtrasFromIntent; getCurrentTodoMode stores EDIT_TODO here if it is still null,
     * but getTodoMode returns it as is.
     */
    private TODO_MODE currMode;

    private LinearLayout llContainer;
    /**
     * One params object shared by every divider view: full width, about 1dp tall, with marginTop
     * above it.
     */
    private LinearLayout.LayoutParams viewLayoutParams;
    /**
     * Divider pitch in pixels (48dp); fillByViews divides the container height by it to get the
     * divider count.
     */
    private int marginTop;
    private TodoToolbarLabelCountView labelCountView;
    private TodoListController todoController;
    private OnActiveTodoCountChangeListener todoCountChangeListener;

    /**
     * Writes the note id under the same key that newInstance and getExtrasFromIntent use.
     */
    public static Intent addExtrasToBaseIntent(Intent intent, String noteGlobalId) {
        intent.putExtra("note_global_id", noteGlobalId);
        return intent;
    }

    public static TodoFragment newInstance(String noteGlobalId) {
        TodoFragment fragment = new TodoFragment();
        Bundle args = new Bundle();
        args.putString("note_global_id", noteGlobalId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Same as the one-argument form, but also sets the flag that forces edit mode.
     */
    public static Intent addExtrasToBaseIntent(Intent intent, String noteGlobalId, boolean onlyEditMode) {
        intent.putExtra("note_global_id", noteGlobalId);
        intent.putExtra(ONLY_EDIT_MODE, onlyEditMode);
        return intent;
    }

    public static TodoFragment newInstance(String noteGlobalId, boolean onlyEditMode) {
        TodoFragment fragment = new TodoFragment();
        Bundle args = new Bundle();
        args.putString("note_global_id", noteGlobalId);
        args.putBoolean(ONLY_EDIT_MODE, onlyEditMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments or no note id the fragment presses back and returns early, so the
        // divider layout params below are never set up.
        if(!getExtrasFromIntent()) {
            getActivity().onBackPressed();
            return;
        }
        viewLayoutParams = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Roughly 1dp: density times one plus one pixel, truncated; at density 2.0 this gives 3
        // px.
        viewLayoutParams.height = (int) (1 * getResources().getDisplayMetrics().density + 1);

        // 48dp plus one pixel, truncated: at density 2.0, 48 * 2.0 + 1 = 97 px.
        marginTop = (int) (48 * getResources().getDisplayMetrics().density + 1);
        viewLayoutParams.topMargin = marginTop;
    }

    private TodoListController createTodoController() {
        // The layout decides the controller type: a view with id list_view gives the
        // ListView-based one, otherwise the RecyclerView-based one. getRootView returns getView(),
        // so the view must already exist.
        if(getRootView().findViewById(R.id.list_view) != null) {
            return new TodoListViewBaseControllerImpl(getPresenter().canEdit());
        } else {
            return new TodoRecyclerBaseControllerImpl(getPresenter().canEdit());
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        todoController = createTodoController();
        super.onActivityCreated(savedInstanceState);
        todoController.attach(this);
    }

    @Override
    public void onDestroyView() {
        // Dropped so that count changes after the view is gone no longer reach the toolbar label.
        todoCountChangeListener = null;
        todoController.destroy();
        super.onDestroyView();
    }
    @Override
    public void onDestroy() {
        todoController.destroy();
        super.onDestroy();
    }

    /**
     * Returns false when there are no arguments or no note id. With ONLY_EDIT_MODE true the mode
     * is edit. Otherwise the note is read from the DAO: an existing non-temporary note gives edit
     * mode, and a missing or temporary note gives create mode.
     */
    private boolean getExtrasFromIntent() {
        if(getArguments() != null) {
            noteGlobalId = getArguments().getString("note_global_id");
            boolean onlyEditMode = getArguments().getBoolean(ONLY_EDIT_MODE, false);
            if(onlyEditMode) {
                currMode =TODO_MODE.EDIT_TODO;
            } else {
                NoteObj noteObj = DaoProvider.getNoteObjDao().get(noteGlobalId);
                if(noteObj != null && !noteObj.realmGet$isTemp()) {
                    currMode =TODO_MODE.EDIT_TODO;
                } else {
                    currMode =TODO_MODE.CREATE_TODO;
                }
            }
        }
        // Whenever arguments exist, every branch sets currMode, so a false result here comes from
        // missing arguments or a missing id.
        return noteGlobalId != null && currMode != null;
    }

    @Override
    public TodoPresenter createPresenter() {
        return new TodoPresenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        getPresenter().loadNote();
    }

    @Override
    public void inflateToolbar() {
        super.inflateToolbar();
        ToolbarLayoutView toolbar = getToolbar1();
        toolbar.setNavigation(com.selvotro.cropper.R.drawable.ic_check_light_24px);
        toolbar.removeAllViews();
        // Only the menu resource depends on the mode here; click handling for the items is wired
        // later, in onNoteLoadedOrUpdated, once the note has loaded.
        switch (getCurrentTodoMode()) {
            case CREATE_TODO : {
                toolbar.setMenu(R.menu.v4_menu_note_todos);
                break;
            }
            case EDIT_TODO : {
                toolbar.setMenu(R.menu.v4_menu_edit_todos);
                break;
            }
        }
        labelCountView = new TodoToolbarLabelCountView(getContext());
        // The label view supplies its own change listener, so counts reported through initUI
        // update this label.
        todoCountChangeListener = labelCountView.getTodoCountChangeListener();
        toolbar.addView(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT), labelCountView);

    }

    /**
     * Edit-mode toolbar: the switch item flips whether completed to-dos are shown, starting from
     * the presenter's current setting.
     */
    private void initEditTodoToolbar() {
        ToolbarLayoutView toolbar = getToolbar1();
        toolbar.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        MenuItem menuTodoSwitchItem = toolbar.getMenu().findItem(R.id.menu_action_bar_todo_switch);
        final SwitchItemMenuView todoSwitchView = ((SwitchItemMenuView) menuTodoSwitchItem.getActionView());
        todoSwitchView.init(getPresenter().isShowCompletedTodo());
        todoSwitchView.setOnClickListener(() -> {
            getPresenter().invertCompletedTodoListMode();
        });

        // The flag is inverted before the tooltip is shown, so a later call that finds it set
        // skips the tooltip.
        if(!presenter.isShowedTodoTooltip()) {
            presenter.invertShowedTodoTooltip();
            showTodoTooltip();
        }
    }

    /**
     * Runs 1000 ms later against the second toolbar; every step is null-checked, so nothing is
     * shown if the toolbar, menu or item is gone by then.
     */
    private void showTodoTooltip() {
        HandlerUtils.postDelayed(() -> {
            if(getToolbar2() != null) {
                Menu menu = getToolbar2().getMenu();
                if(menu != null) {
                    MenuItem item = menu.findItem(R.id.menu_action_bar_todo_switch);
                    if(item != null) {
                        TooltipManager.showTooltipForToolbar(item, com.selvotro.cropper.R.string.todo_tooltip);
                    }
                }
            }
        }, 1000);
    }

    /**
     * Create-mode toolbar: both reminder items are hidden first, and then exactly one is made
     * visible, the dropdown when no reminder exists, or the reminder item with its action view
     * when one does.
     */
    private void initCreateTodoToolbar() {
        ToolbarLayoutView toolbar = getToolbar1();
        toolbar.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
        toolbar.setOnMenuItemClick(getToolbarMenu());

        final Menu menu = toolbar.getMenu();
        // Falls back to the dropdown item when no reminder exists yet
        MenuItem menuReminderItem = menu.findItem(R.id.menu_action_bar_reminder_dropdown);
        menu.findItem(R.id.menu_action_bar_reminder_dropdown).setVisible(false);
        menu.findItem(R.id.menu_action_bar_reminder).setVisible(false);

        if(getPresenter().isReminderExist()) {
            menuReminderItem = menu.findItem(R.id.menu_action_bar_reminder);
            ReminderItemMenuView view = ((ReminderItemMenuView) menuReminderItem.getActionView());
            // The action view reports a reminder type; after hiding the keyboard it opens the same
            // screens as the dropdown's list entries.
            view.init(getCurrentNoteId(), type -> {
                KeyboardHelper.hide(getActivity());
                switch (type) {
                    case TIME: {
                        openTimeReminder();
                        break;
                    }
                    case PLACE: {
                        openPlaceReminder();
                        break;
                    }
                    case PHONE: {
                        openPhoneReminder();
                        break;
                    }
                }
            });
        }
        menuReminderItem.setVisible(true);
     }
     /**
      * Create-mode menu handler: edit opens the full editor, and the three reminder-list entries
      * open their reminder screens; other ids do nothing.
      */
     private ToolbarLayoutView.OnMenuItemClick getToolbarMenu() {
         return item -> {
            switch (item.getItemId()) {
                case R.id.menu_action_bar_edit: {
                    openEditor();
                    break;
                }
                case R.id.menu_action_bar_phone_reminder_list : {
                    openPhoneReminder();
                    break;
                }
                case R.id.menu_action_bar_place_reminder_list : {
                    openPlaceReminder();
                    break;
                }

                case R.id.menu_action_bar_time_reminder_list : {
                    openTimeReminder();
                    break;
                }
            }
         };
    }

    /**
     * Each of the four open methods follows the same order: hide the keyboard, capture and clear
     * the typed entry, open the target screen, then hand the captured text to the presenter.
     */
    private void openEditor() {
        KeyboardHelper.hide(getActivity());
        // Read first because the next call clears the controller's entry field.
        String enterTaskStr = getEnteringTodo();
        clearEnteringTodo();
        OpenFragmentManager.openEditor(getActivity(), getCurrentNoteId(), true);
        getPresenter().updateNoteBeforeOpenEditor(enterTaskStr);

    }

    private void openTimeReminder() {
        KeyboardHelper.hide(getActivity());
        String enterTaskStr = getEnteringTodo();
        clearEnteringTodo();
        OpenFragmentManager.openNoteTimeReminder(false, this, getCurrentNoteId());
        getPresenter().updateNoteBeforeOpenEditor(enterTaskStr);
    }
    private void openPhoneReminder() {
        KeyboardHelper.hide(getActivity());
        String enterTaskStr = getEnteringTodo();
        clearEnteringTodo();
        OpenFragmentManager.openNotePhoneReminder(this, getCurrentNoteId());
        getPresenter().updateNoteBeforeOpenEditor(enterTaskStr);
    }
    private void openPlaceReminder() {
        KeyboardHelper.hide(getActivity());
        String enterTaskStr = getEnteringTodo();
        clearEnteringTodo();
        OpenFragmentManager.openPlaceReminder(this, getCurrentNoteId());
        getPresenter().updateNoteBeforeOpenEditor(enterTaskStr);
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public void initUI(View rootView) {
        llContainer = rootView.findViewById(R.id.ll_dividers_container_note_todos_fragment);
        // Each change reported by the controller refreshes the toolbar label for the current note,
        // if a listener is set.
        todoController.setOnTodoChangeListener(() -> {
            if(todoCountChangeListener != null) {
                todoCountChangeListener.onTodoCountChanged(getCurrentNoteId());
            }
        });
        todoController.setAddNewTodoListener(task -> getPresenter().addNewTodo(task));
        // Drag reports the start and end positions, and the presenter reorders the items through
        // interchangeDates.
        todoController.setOnDragListener((fromPosition, toPosition) -> getPresenter().interchangeDates(fromPosition, toPosition));
        todoController.setOnTodoClickListener(new TodoListController.OnTodoClickListener() {
            @Override
            public void onCheckBoxClick(TodoObj todoObj) {
                getPresenter().invertTodoState(todoObj.realmGet$globalId());
            }

            @Override
            public void onItemSingleClick(TodoObj todoObj) {
                // Single and double clicks both open the rename dialog.
                showRenameTodoDialog(todoObj);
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
        return true;
    }

    private void showListContextMenu(TodoObj todoObj) {
        // The array order sets the indexes in the callback below: 0 rename, 1 delete this item, 2
        // mark all complete, 3 delete all completed.
        String[] items = new String[4];
        items[0] = getString(com.selvotro.cropper.R.string.edit_task);
        items[1] = getString(com.selvotro.cropper.R.string.text_delete);
        items[2] = getString(com.selvotro.cropper.R.string.text_mark_all_as_complete);
        items[3] = getString(com.selvotro.cropper.R.string.todo_delete_all_completed);
        Theme theme;
        if (ThemeUtils.isDarkTheme()) {
            theme = Theme.DARK;
        } else {
            theme = Theme.LIGHT;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());

        builder.dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // The keyboard is hidden only after the dialog animation time has passed.
                HandlerUtils.postDelayed(() -> {
                    KeyboardHelper.hide(getActivity());
                }, KeyboardHelper.DIALOG_ANIMATION_TIME);
            }
        });

        builder.theme(theme);
        builder.items(items);
        builder.itemsCallback((materialDialog, view, i, charSequence) -> {
            switch (i) {
                case 0 : {
                    showRenameTodoDialog(todoObj);
                    break;
                }
                case 1 : {
                    getPresenter().deleteTodo(todoObj.realmGet$globalId());
                    break;
                }
                case 2 : {
                    getPresenter().markAllAsDone();
                    break;
                }
                case 3 : {
                    getPresenter().deleteAllCompletedTodo();
                    break;
                }
            }
        });
        builder.show();
    }

    /**
     * The dialog is prefilled with the current label and the cursor is at its end. OK renames only
     * when the new text is non-empty and different: an unchanged "Milk" or an empty field makes no
     * presenter call.
     */
    private void showRenameTodoDialog(TodoObj todoObj) {
        String todoGlobalId = todoObj.realmGet$globalId();
        String todoLabel = todoObj.realmGet$label();

        try {
            View customView = LayoutInflater.from(getContext()).inflate(R.layout.edit_text_material, null, false);
            final EditText editText = customView.findViewById(R.id.et_text);
            editText.setSingleLine(false);
            editText.setMinLines(1);
            editText.setText(todoLabel);
            // A null label makes this throw; the catch below swallows it, and then no dialog is
            // shown.
            editText.setSelection(todoLabel.length());

            BaseDialogCompat.getIntance(getContext())
                    .title(getString(com.selvotro.cropper.R.string.text_edit_todo))
                    .customView(customView, true)
                    .positiveText(getString(com.selvotro.cropper.R.string.text_ok_change_tags_activity))
                    .negativeText(getString(com.selvotro.cropper.R.string.text_cancel))
                    .onPositive((dialog1, action) -> {
                        KeyboardHelper.hide(getActivity());
                        final String endName = editText.getText().toString();
                        if (StringUtils.isNotEmpty(endName) && !todoLabel.equals(endName)) {
                            getPresenter().renameTodo(todoGlobalId, endName);
                        }
                    })
                    .onNegative((dialog1, action) -> KeyboardHelper.hide(getActivity()))
                    .show();
            // Opens the keyboard right after showing the dialog, so the user can type at once.
            KeyboardHelper.show(getContext());
        } catch (Exception e) {

        }
    }

    @Override
    public int getLayoutRes() {
        // Uses currMode directly, so the mode must already be resolved by onCreate.
        return getTodoMode() == TODO_MODE.CREATE_TODO ? R.layout.v4_fragment_todo_create : R.layout.v4_fragment_todo_edit;
    }

    @Override
    public void addDividersBelowList() {
        // Lined-paper dividers are drawn only when the list is editable. The code waits for a
        // global layout so the container's measured height is known, then removes the listener so
        // the fill runs once.
        if(getPresenter().canEdit()) {
            llContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    TodoFragment.this.fillByViews(llContainer.getMeasuredHeight());
                    llContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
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
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onNoteUpdateCancel() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().onBackPressed();
    }

    @Override
    public List<TodoObj> getItems() {
        return todoController.getItems();
    }

    public TODO_MODE getTodoMode() {
        return currMode;
    }

    @Override
    public boolean isUiBlockedForUpdates() {
        return false;
    }

    @Override
    public View getRootView() {
        return getView();
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    /**
     * Toolbar handlers are wired here on every load or update of the note, not when the toolbar is
     * inflated.
     */
    @Override
    public void onNoteLoadedOrUpdated(String title) {
        if(labelCountView != null) {
            labelCountView.setLabel(title);
        }
        switch (getCurrentTodoMode()) {
            case CREATE_TODO : {
                initCreateTodoToolbar();
                break;
            }
            case EDIT_TODO : {
                initEditTodoToolbar();
                break;
            }
        }
    }

    @Override
    public void onNoteLoadedFromTrash(String title) {
        ToolbarLayoutView toolbar = getToolbar1();
        toolbar.setNavigationOnIcoClickListener(() -> getActivity().onBackPressed());
    }

    @Override
    public void addNewTodo(String task) {
        getPresenter().addNewTodo(task);
    }

    @Override
    public void onListDataLoaded(OrderedCollection<TodoObj> items) {
        todoController.setItems(items);
    }

    /**
     * Replaces any existing dividers. The count is height / marginTop in integer division: 1000 px
     * with a 97 px pitch gives 10 dividers.
     */
    private void fillByViews(int containerHeight) {
        llContainer.removeAllViews();
        int count = containerHeight / marginTop;
        for(int i = 0; i < count; i++){
            llContainer.addView(getNewView());
        }
    }

    /**
     * The color follows the current theme; every divider shares the same viewLayoutParams.
     */
    private View getNewView(){
        int resTodoDividerColor;
        if (ThemeUtils.isDarkTheme()) {
            resTodoDividerColor = com.selvotro.cropper.R.color.todo_list_divider_dark;
        } else {
            resTodoDividerColor = com.selvotro.cropper.R.color.todo_list_divider_light;
        }

        View view = new View(getContext());
        view.setLayoutParams(viewLayoutParams);
        view.setBackgroundColor(getResources().getColor(resTodoDividerColor));
        return view;
    }

    @Override
    public TODO_MODE getCurrentTodoMode() {
        // Falls back to edit mode and stores it, so a mode lookup before the arguments are read
        // still returns a value.
        if(currMode == null) {
            currMode = TODO_MODE.EDIT_TODO;
        }
        return currMode;
    }

    @Override
    public boolean onBackPressed() {
        // If the presenter reports changes or the typed entry has non-blank text, the back press
        // is consumed and the note is updated instead of leaving at once.
        if(getPresenter().isTodoChanged() || StringUtils.isNotEmptyWithTrim(getEnteringTodo())) {
            getPresenter().updateNote();
            return true;
        } else {
            return super.onBackPressed();
        }
    }
}
