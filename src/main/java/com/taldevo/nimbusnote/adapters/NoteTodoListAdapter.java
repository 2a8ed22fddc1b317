package com.taldevo.nimbusnote.adapters;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.interfaces.OnNoteTodoChangeListener;
import com.taldevo.nimbusnote.material.v3.utils.KeyboardHelper;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.TodoListChangedEvent;
import co.lorretia.core.utils.generator.IdGenerator;
import com.taldevo.nimbusnote.utils.TodoListItem;

import java.util.ArrayList;

public class NoteTodoListAdapter extends ArrayAdapter<TodoListItem> {

    /**
     * Position of the last click. Double- and long-click handlers read this field when the message
     * is delivered; single-click messages carry their position in arg1. -1 means no item is pending.
     */
    private int pos;
    /**
     * Built with the no-argument Handler constructor, so messages are delivered on the looper of
     * the thread that creates the adapter; single clicks are deferred through it so a double click
     * can cancel them.
     */
    private Handler handler;
    /**
     * Set when a single click is queued and cleared by a double click; the SINGLE_CLICK branch
     * toggles only while it is true.
     */
    private boolean isSingleClicked;
    private Thread thread;
    /**
     * Time of the previous click on any row, in milliseconds, compared against timeout to detect a
     * double click.
     */
    private long lastClickTime;
    private final int SINGLE_CLICK = 101;
    private final int DOUBLE_CLICK = 102;
    private final int LONG_CLICK = 103;
    /**
     * Double-click window in milliseconds; the single-click delay in getView is also 300, so a
     * pending toggle fires just as the window closes.
     */
    private int timeout = 300;

    private Context context;
    private InputMethodManager inputMethodManager;
    private ArrayList<TodoListItem> todoList;
    private OnNoteTodoChangeListener todoChangeListener;
    private String noteGlobalId;
    private ContentValues values;
    private View stub;
    private LayoutInflater inflater;
    private ViewGroup.LayoutParams layoutParams;

    public class ViewHolder {
        private CheckBox checkBox;
        private TextView tvTitle;
        private LinearLayout llContainer;
    }

    public NoteTodoListAdapter(Context context, ListView listView, String noteGlobalId, ArrayList<TodoListItem> todoList) {
        super(context, R.layout.item_note_todo_fragment, todoList);
        this.context = context;
        this.todoList = todoList;
        this.noteGlobalId = noteGlobalId;
        this.stub = listView;
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        initHandler();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        values = new ContentValues();
        layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case SINGLE_CLICK:
                        // A double click also removes the queued message, so this flag is a second
                        // guard against toggling a row that was double-clicked.
                        if (isSingleClicked) {
                            Log.d("SINGLE_CLICK", "pos: " + msg.arg1);
                            // Uses arg1, fixed at click time, rather than the pos field, which a
                            // later click may already have changed.
                            TodoListItem todoListItem = todoList.get(msg.arg1);
                            todoList.get(msg.arg1).setChecked(!todoListItem.isChecked());
                            App.getEventBus().post(new TodoListChangedEvent());
                            notifyDataSetChanged();
                        }
                        break;
                    case DOUBLE_CLICK:
                        Log.d("DOUBLE_CLICK", "pos: " + pos);
                        renameTodo(pos);
                        // Resetting pos makes a third quick click on the same row start a new
                        // single click instead of another rename.
                        pos = -1;
                        break;
                    case LONG_CLICK:
                        Log.d("LONG_CLICK", "pos: " + pos);
                        showContextMenu(pos);
                        break;
                }
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder viewHolder;
        // Rows are inflated once and reused; the holder keeps the three child views in the row's
        // tag so rebinding skips the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_note_todo_fragment, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = convertView.findViewById(R.id.cb_item_note_todo_fragment);
            viewHolder.tvTitle = convertView.findViewById(R.id.tv_name_item_note_todo_fragment);
            viewHolder.llContainer = convertView.findViewById(R.id.ll_container);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Local copy that shadows the pos field; the listeners below use it as this row's position
        // and write the field through NoteTodoListAdapter.this.pos.
        final int pos = position;
        TodoListItem todoListItem = todoList.get(pos);

        if (todoListItem != null) {
            if (todoListItem.isChecked()) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.tvTitle.setVisibility(View.VISIBLE);
                viewHolder.tvTitle.setText(todoListItem.getLabel());
                // Strike-through is set or cleared explicitly in both branches because a recycled
                // row may still carry the flag from the item it showed before.
                viewHolder.tvTitle.setPaintFlags(viewHolder.tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.tvTitle.setVisibility(View.VISIBLE);
                viewHolder.tvTitle.setText(todoListItem.getLabel());
                viewHolder.tvTitle.setPaintFlags(viewHolder.tvTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            // Listeners are replaced on every bind so a recycled row acts on the position it
            // currently shows.
            viewHolder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A second click on the same item within the timeout is a double click
                    long currTime = System.currentTimeMillis();
                    // Example: tapping row 2 at 0 ms queues a toggle for 300 ms; tapping it again
                    // at 200 ms matches pos 2 with 200 < 300, so the toggle is removed and a
                    // rename runs. A second tap at 350 ms comes after the toggle and is treated as
                    // a new single click.
                    if (NoteTodoListAdapter.this.pos == pos && ((currTime - lastClickTime) < timeout)) {
                        handler.removeMessages(SINGLE_CLICK);
                        handler.obtainMessage(DOUBLE_CLICK, pos, pos).sendToTarget();
                        isSingleClicked = false;
                        NoteTodoListAdapter.this.pos = pos;
                    } else {
                        Message message = new Message();
                        message.what = SINGLE_CLICK;
                        message.arg1 = pos;
                        // Delayed so a follow-up click can still cancel it; arg1 pins the row in
                        // case pos changes before delivery.
                        handler.sendMessageDelayed(message, 300);
                        isSingleClicked = true;
                        NoteTodoListAdapter.this.pos = pos;
                    }
                    // Updated on both branches, so the window always runs from the most recent
                    // click.
                    lastClickTime = System.currentTimeMillis();
                }
            });
            viewHolder.llContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    NoteTodoListAdapter.this.pos = pos;
                    handler.obtainMessage(LONG_CLICK, pos, pos).sendToTarget();
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });
        }
        return convertView;
    }

    public void addNewTodo(String todoLabel) {
        String todoGlobalId = IdGenerator.get(IdGenerator.ID.TODO);
        todoList.add(
                new TodoListItem(todoGlobalId,
                                 todoLabel,
                                 false,
                                 String.valueOf(System.currentTimeMillis()),
                                 noteGlobalId));
        App.getEventBus().post(new TodoListChangedEvent());
        notifyDataSetChanged();
    }

    private void showContextMenu(final int pos) {
        // The order of these strings fixes the indexes handled in onSelection; reordering them
        // requires changing the switch to match.
        String[] strings = new String[] {
                context.getString(R.string.text_replace),
                context.getString(R.string.text_delete),
                context.getString(R.string.text_mark_all_as_complete)
        };

        new MaterialDialog.Builder(context)
                .items(strings)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        switch (which) {
                            case 0: // rename todo
                                renameTodo(pos);
                                break;
                            case 1: // delete todo
                                deleteTodo(pos);
                                break;
                            case 2:
                                markAllTodoAsDone();
                                break;
                        }
                    }
                })
                .show();
    }

    private void renameTodo(final int pos) {
        Theme theme = ThemeUtils.isDarkTheme() ? Theme.DARK : Theme.LIGHT;
        // Requires context to be a NimbusActivity; the cast throws a ClassCastException otherwise.
        LayoutInflater li = ((NimbusActivity) context).getLayoutInflater();
        View view = li.inflate(R.layout.edit_text_material, null, false);

        final String startName = todoList.get(pos).getLabel();
        final EditText editText = view.findViewById(R.id.et_text);
        editText.setText(startName);
        // Places the cursor after the existing label.
        editText.setSelection(startName.length());

        new MaterialDialog.Builder(context)
                .theme(theme)
                .title(context.getResources().getString(R.string.text_edit_todo))
                .customView(view, true)
                .positiveText(context.getResources().getString(R.string.text_ok_change_tags_activity))
                .negativeText(context.getResources().getString(R.string.text_cancel))
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        KeyboardHelper.hide(context, editText);
                        String endName = editText.getText().toString();
                        // An unchanged label posts no event and causes no redraw.
                        if (!startName.equals(endName)) {
                            todoList.get(pos).setLabel(endName);
                            App.getEventBus().post(new TodoListChangedEvent());
                            notifyDataSetChanged();
                        }
                        super.onPositive(dialog);
                    }
                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        KeyboardHelper.hide(context, dialog.findViewById(R.id.et_text));
                        super.onNegative(dialog);
                    }
                })
                .show();
        // Opens the soft keyboard once the dialog is shown; both dialog buttons hide it again.
        KeyboardHelper.show(context);
    }

    private void deleteTodo(int pos) {
        // Removal shifts later items down by one, so positions held by row listeners match again
        // only after the rebind that notifyDataSetChanged triggers.
        todoList.remove(pos);
        App.getEventBus().post(new TodoListChangedEvent());
        notifyDataSetChanged();
    }

    private void markAllTodoAsDone() {
        // Size is read once, which holds because the loop neither adds nor removes items; a single
        // event covers the whole batch.
        for (int i = 0, j = todoList.size(); i < j; i++) {
            todoList.get(i).setChecked(true);
        }
        App.getEventBus().post(new TodoListChangedEvent());
        notifyDataSetChanged();
    }
}
