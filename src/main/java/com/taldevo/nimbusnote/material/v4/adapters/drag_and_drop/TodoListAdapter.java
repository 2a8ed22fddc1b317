/*
 * Binds a list of to-do items to a RecyclerView. Each row shows the item's label with a checkbox
 * and is struck through when the item is checked. Taps, drag gestures and moves are routed to
 * listeners that the owner sets through plain setters. The owner pushes data through setItems,
 * which swaps the list and turns the collection's change set into fine-grained notifications, or
 * into a full refresh when there is none. Moves and dismissals reported through
 * ItemTouchHelperAdapter are forwarded to the OnDragListener, and drags are started from each
 * row's handle through OnStartDragListener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.drag_and_drop;

import co.lorretia.note.adapter.drag_and_drop.OnStartDragListener;
import co.lorretia.note.adapter.drag_and_drop.ItemTouchHelperAdapter;
import co.lorretia.note.adapter.drag_and_drop.ItemTouchHelperViewHolder;

import ablack13.blackhole_core.utils.Logger;
import ablack13.bulletor.android.widget.LinearLayout2;

import android.graphics.Color;
import android.graphics.Paint;
import androidx.core.view.MotionEventCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.tables.TodoObj;
import co.lorretia.core.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class TodoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter{

    /**
     * These are view type ids; getItemViewType returns TYPE_ITEM for every position.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_FOOTER = 1;

    private OnStartDragListener onStartDragListener;
    private OnDragListener dragListener;
    private AddNewTodoListener newTodoListener;
    private EditText etNewTask;
    /**
     * Mirrors the footer field's text after each edit; it starts empty and becomes null after
     * clearEnteringTodo.
     */
    private String taskStr = "";
    private OnTodoChangeListener onTodoChangeListener;
    private OnTodoClickListener onTodoClickListener;

    /**
     * Starts as an empty list so getItemCount and getItem work before the first setItems call;
     * setItems replaces the reference with the collection's list.
     */
    private List<TodoObj> items = new ArrayList<>();


    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    /**
     * Every holder inflates the to-do row layout, whatever viewType is passed in.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_note_todo_fragment, parent, false));
    }

    public EditText getEtNewTask() {
        return etNewTask;
    }

    /**
     * Binds the item at position; when getItem returns null, the holder is left with whatever it
     * showed before.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            final TodoObj todoObj = getItem(position);
            if(todoObj!=null) {
                // Both branches are needed because holders are recycled: a view last bound to a
                // checked item would keep its strike-through unless the flag is cleared here. OR
                // sets the bit and AND NOT clears it, leaving the other paint flags untouched.
                if (todoObj.realmGet$checked()){
                    itemViewHolder.checkBox.setChecked(true);
                    itemViewHolder.tvTitle.setPaintFlags(itemViewHolder.tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                } else{
                    itemViewHolder.checkBox.setChecked(false);
                    itemViewHolder.tvTitle.setPaintFlags(itemViewHolder.tvTitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                }
                itemViewHolder.tvTitle.setVisibility(View.VISIBLE);
                itemViewHolder.tvTitle.setText(todoObj.realmGet$label());

                itemViewHolder.checkBox.setOnClickListener(view -> onTodoClickListener.onSingleClick(todoObj));
                // Starts a drag as soon as the handle is pressed, without waiting for a long
                // press, and returns true so the handle consumes every touch event it receives.
                itemViewHolder.llDragHandle.setOnTouchListener((v, event) -> {
                    Logger.d("Action","setOnTouchListener action: "+ MotionEventCompat.getActionMasked(event));
                    if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                        onStartDragListener.onStartDrag(itemViewHolder);
                    }
                    return true;
                });
                // Each tap kind checks for a null listener, since the click listener may not have
                // been set yet.
                itemViewHolder.llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
                            @Override
                            public void onSingleClick() {
                                if(onTodoClickListener != null ) onTodoClickListener.onSingleClick(todoObj);
                            }

                            @Override
                            public void onDoubleClick() {
                                if(onTodoClickListener != null ) onTodoClickListener.onDoubleClick(todoObj);
                            }

                            @Override
                            public void onLongClick() {
                                if(onTodoClickListener != null ) onTodoClickListener.onLongClick(todoObj);
                            }
                        },true);
            }
        }
        else if (holder instanceof FooterViewHolder) {
            final FooterViewHolder viewHolder = (FooterViewHolder) holder;
            // Keeps a reference to the bound footer field so that getEtNewTask, clearEnteringTodo
            // and enterTaskFocus can reach it.
            this.etNewTask = viewHolder.etNewTask;
            // Keeps taskStr equal to the field's current text after each edit.
            viewHolder.etNewTask.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                taskStr = editable.toString();
                }
            });
            // The editor action trims the text, so "  milk " becomes "milk". It adds the text as a
            // new item and clears the field only when the text is not blank, and returns true to
            // mark the action as handled either way.
            viewHolder.etNewTask.setOnEditorActionListener((textView, actionId, keyEvent) -> {
                String strNewTask = textView.getText().toString().trim();
                if (StringUtils.isNotEmptyWithTrim(strNewTask)) {
                    viewHolder.etNewTask.setText("");
                    if (newTodoListener != null) {
                        newTodoListener.addNewTodo(strNewTask);
                    }
                }

                return true;
            });
            // The footer checkbox acts as an add button: it submits the text when it is not blank,
            // then always unchecks itself, clears the field and puts focus back on it for the next
            // entry.
            viewHolder.cbNewTask.setOnClickListener(view -> {
                String strNewTask = viewHolder.etNewTask.getText().toString().trim();
                if (StringUtils.isNotEmptyWithTrim(strNewTask)) {
                    if (newTodoListener != null) {
                        newTodoListener.addNewTodo(strNewTask);
                    }
                }
                viewHolder.cbNewTask.setChecked(false);
                viewHolder.etNewTask.setText("");
                viewHolder.etNewTask.requestFocus();
            });
        }
    }
    /**
     * Returns the last text seen by the footer watcher, or null after clearEnteringTodo.
     */
    public String getEnteringTodo(){
    return taskStr;
}
    /**
     * Resets both the mirrored text and the field itself, if a footer has been bound.
     */
    public void clearEnteringTodo(){
        taskStr = null;
        if(etNewTask != null) etNewTask.setText("");
    }

    /**
     * Counts only the entries in items.
     */
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Forwards the move to the drag listener when one is set.
     */
    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
       if(dragListener != null){
           dragListener.onItemMove(fromPosition,toPosition);
       }
        return false;
    }

    @Override
    public void onItemDismiss(int position) {
       if(dragListener != null){
           dragListener.onItemDismiss(position);
       }
    }

    /**
     * Swaps in the new list, notifies the change listener, and only then notifies the
     * RecyclerView. For example, deletion ranges (1,1) and (5,2) are sent as removing positions 5
     * to 6 first and position 1 second.
     */
    public void setItems(OrderedCollection<TodoObj> items){
        this.items = items.items;
        if (onTodoChangeListener != null) onTodoChangeListener.onTodoChanged();

        if (items.changeSet == null) {
            notifyDataSetChanged();
        } else {
            OrderedCollection.ChangeSet changeSet = items.changeSet;

            // Deletions are notified from the last range backwards so earlier indices stay valid.
            OrderedCollection.ChangeSet.Range[] deletions = changeSet.getDeletionRanges();
            for (int i = deletions.length - 1; i >= 0; i--) {
                OrderedCollection.ChangeSet.Range range = deletions[i];
                notifyItemRangeRemoved(range.startIndex, range.length);
            }

            // Insertions follow in ascending order, once all removals have been notified.
            OrderedCollection.ChangeSet.Range[] insertions = changeSet.getInsertionRanges();
            for (OrderedCollection.ChangeSet.Range range : insertions) {
                notifyItemRangeInserted(range.startIndex, range.length);}

            // Changed ranges are notified last, after the structure of the list has been updated.
            OrderedCollection.ChangeSet.Range[] modifications = changeSet.getChangeRanges();
            for (OrderedCollection.ChangeSet.Range range : modifications) {
                notifyItemRangeChanged(range.startIndex, range.length);
            }
        }
    }

    public List<TodoObj> getItems() {
        return items;
    }

    /**
     * Returns null instead of throwing for an out-of-range position; with three items, positions 0
     * to 2 return items, while -1 or 3 return null.
     */
    public TodoObj getItem(int pos){
        return pos >= 0 && pos <= (items.size() - 1)? items.get(pos) : null;
    }

    /**
     * Ignores the argument and always enables stable ids.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    static class FooterViewHolder extends RecyclerView.ViewHolder {
        EditText etNewTask;
        CheckBox cbNewTask;

        public FooterViewHolder(View itemView) {
            super(itemView);
            etNewTask = itemView.findViewById(R.id.et_new_task_item_note_todo_fragment);
            cbNewTask = itemView.findViewById(R.id.cb_item_note_todo_fragment_footer);
        }
    }

    /**
     * Row holder that turns light grey when selected and returns to background colour 0, which is
     * transparent, when cleared.
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView tvTitle;
        CheckBox checkBox;
        LinearLayout llDragHandle;
        LinearLayout2 llContainer;

        public ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_item_note_todo_fragment);
            tvTitle = itemView.findViewById(R.id.tv_name_item_note_todo_fragment);
            llContainer = itemView.findViewById(R.id.ll_main_container);
            llDragHandle = itemView.findViewById(R.id.drag_handle);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override
        public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
    /**
     * Has no effect until a footer has been bound.
     */
    public void enterTaskFocus(){
        if(etNewTask != null) etNewTask.requestFocus();
    }

    public void setOnTodoClickListener(OnTodoClickListener onTodoClickListener) {
        this.onTodoClickListener = onTodoClickListener;
    }

    public void setOnTodoChangeListener(OnTodoChangeListener listener){
        this.onTodoChangeListener = listener;
    }

    public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
        this.onStartDragListener = onStartDragListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public void setAddNewTodoListener(AddNewTodoListener newTodoListener) {
        this.newTodoListener = newTodoListener;
    }

    public interface AddNewTodoListener {
        void addNewTodo(String todo);
    }

    /**
     * Receives the moves and dismissals forwarded by onItemMoved and onItemDismiss.
     */
    public interface OnDragListener{
        boolean onItemMove(int fromPosition, int toPosition);
        void onItemDismiss(int position);
    }

    /**
     * Receives the three tap kinds from a row's container; a click on the row's checkbox is also
     * reported as a single click.
     */
    public interface OnTodoClickListener{
        void onSingleClick(TodoObj todoObj);
        void onDoubleClick(TodoObj todoObj);
        void onLongClick(TodoObj todoObj);
    }
    /**
     * Called by setItems each time a new list arrives, before the RecyclerView is notified.
     */
    public interface OnTodoChangeListener{
        void onTodoChanged();
    }
}
