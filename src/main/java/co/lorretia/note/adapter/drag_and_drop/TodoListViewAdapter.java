package co.lorretia.note.adapter.drag_and_drop;

import ablack13.bulletor.android.widget.LinearLayout2;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.core.adapters.ViewHolderSupportBaseAdapter;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.db.tables.TodoObj;

import com.bvblogic.nimbusnote.R;

import java.util.List;

public class TodoListViewAdapter extends ViewHolderSupportBaseAdapter<TodoObj, ViewHolderSupportBaseAdapter.ViewHolder> {

    private OnTodoClickListener onTodoClickListener;
    private OnTodoChangeListener onTodoChangeListener;
    private OnStartDragListener onStartDragListener;
    private OnDragListener dragListener;
    private AddNewTodoListener newTodoListener;

    /**
     * Read at every bind and again each time a tap fires.
     */
    private boolean canEdit;

    public TodoListViewAdapter(boolean canEdit) {
        this.canEdit = canEdit;
    }

    @Override
    public int getItemViewType(int position) {
        // There is one view type, so every row is inflated from the same layout.
        return 0;
    }

    @Override
    protected ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_todo_fragment, parent, false));
    }

    public void setItems(OrderedCollection<TodoObj> items) {
        // Only the list reaches the base adapter; the collection's change set is not read here.
        // The change listener fires after the list has been replaced.
        super.setItems(items.items);
        if (onTodoChangeListener != null) {
            onTodoChangeListener.onTodoChanged();
        }
    }

    public List<TodoObj> getItems() {
        return items;
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, TodoObj item, int position) {
        if (holder instanceof ItemViewHolder) {
            final ItemViewHolder viewHolder = (ItemViewHolder) holder;
            // Reads the item by position through getItem, which returns null when out of range; in
            // that case nothing is bound.
            final TodoObj todoObj = getItem(position);
            if (todoObj == null) {
                return;
            }

            // Both branches set the state explicitly because holders are reused. OR-ing and
            // AND-NOT-ing change only the strike-through bit and keep the other paint flags.
            if (todoObj.realmGet$checked()) {
                viewHolder.checkBox.setChecked(true);
                viewHolder.tvTitle.setPaintFlags(viewHolder.tvTitle.getPaintFlags() |   Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.checkBox.setChecked(false);
                viewHolder.tvTitle.setPaintFlags(viewHolder.tvTitle.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            }
            viewHolder.tvTitle.setVisibility(View.VISIBLE);
            viewHolder.tvTitle.setText(todoObj.realmGet$label());

            // Set on every bind so that a reused holder does not keep the enabled state of its
            // previous row.
            if (!canEdit) {
                viewHolder.checkBox.setEnabled(false);
            } else {
                viewHolder.checkBox.setEnabled(true);
            }
            viewHolder.checkBox.setOnClickListener(view -> {
                if (onTodoClickListener != null) {
                    onTodoClickListener.onCheckBoxClick(todoObj);
                }
            });

            // Each tap checks the listener and canEdit when it happens, so rows in a read-only
            // adapter ignore taps.
            viewHolder.llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
                @Override
                public void onSingleClick() {
                    if (onTodoClickListener != null && canEdit ) {
                        onTodoClickListener.onSingleClick(todoObj);
                    }
                }

                @Override
                public void onDoubleClick() {
                    if (onTodoClickListener != null && canEdit ) {
                        onTodoClickListener.onDoubleClick(todoObj);
                    }
                }

                @Override
                public void onLongClick() {
                    if (onTodoClickListener != null && canEdit ) {
                        onTodoClickListener.onLongClick(todoObj);
                    }
                }
            },true);
        }
    }

    @Override
    public TodoObj getItem(int pos) {
        // Returns null for any position outside 0 to size minus 1, such as -1 or size, instead of
        // throwing.
        if (pos >= 0 && pos <= items.size()-1) {
            return items.get(pos);
        }
        return null;
    }

    public void setOnTodoClickListener(OnTodoClickListener onTodoClickListener) {
        this.onTodoClickListener = onTodoClickListener;
    }

    public void setOnTodoChangeListener(OnTodoChangeListener onTodoChangeListener) {
        this.onTodoChangeListener = onTodoChangeListener;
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

    public interface OnTodoClickListener {
        void onSingleClick(TodoObj todoObj);
        void onDoubleClick(TodoObj todoObj);
        void onLongClick(TodoObj todoObj);
        void onCheckBoxClick(TodoObj todoObj);
    }

    public interface OnTodoChangeListener {
        void onTodoChanged();
    }

    public interface AddNewTodoListener {
        void addNewTodo(String name);
    }

    /**
     * Adapter-side counterpart of ItemTouchHelperAdapter; onItemMove returns a boolean result.
     */
    public interface OnDragListener {
        boolean onItemMove(int fromPosition, int toPosition);
        void onItemDismiss(int position);
    }

    /**
     * Looks up the row's views once, when the holder is created. Selection for a drag paints the
     * row light gray, and clearing sets the background to color 0, which is fully transparent.
     */
    static class ItemViewHolder extends ViewHolder implements ItemTouchHelperViewHolder {

        CheckBox checkBox;
        TextView tvTitle;
        LinearLayout2 llContainer;
        LinearLayout llDragHandle;

        public ItemViewHolder(View itemView) {
            super(itemView);
            checkBox = itemView.findViewById(R.id.cb_item_note_todo_fragment);
            tvTitle = itemView.findViewById(R.id.tv_name_item_note_todo_fragment);

            llContainer = itemView.findViewById(R.id.ll_root_item_note_todo_fragment);
            llDragHandle = itemView.findViewById(R.id.drag_handle);
        }

        @Override public void onItemSelected() {
            itemView.setBackgroundColor(Color.LTGRAY);
        }

        @Override public void onItemClear() {
            itemView.setBackgroundColor(0);
        }
    }
}
