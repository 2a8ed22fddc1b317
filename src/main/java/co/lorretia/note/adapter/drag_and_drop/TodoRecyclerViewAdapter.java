/*
 * Shows a list of to-do entries in a RecyclerView, each row having a checkbox and a title that is
 * struck through while the entry is checked. Entries arrive through setItems, and each bind wires
 * the row's checkbox, tap gestures and drag handle to the registered listeners. A drag move
 * reorders the held list in place by adjacent swaps, passes the reordered list to the drag
 * listener, then notifies the view. The canEdit flag, fixed at construction, enables the checkbox
 * and gates the tap callbacks. The click and start-drag listeners are called without null checks,
 * so they must be set before the user can touch a checkbox or drag handle.
 */
package co.lorretia.note.adapter.drag_and_drop;

import ablack13.bulletor.android.widget.LinearLayout2;

import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.db.tables.TodoObj;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TodoRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private List<TodoObj> items = new ArrayList<>();

    private OnTodoClickListener onTodoClickListener;
    private OnStartDragListener onStartDragListener;
    private OnDragListener dragListener;
    private OnTodoChangeListener onTodoChangeListener;
    private AddNewTodoListener newTodoListener;

    private boolean canEdit;

    public TodoRecyclerViewAdapter(boolean canEdit) {
        // Stable ids let RecyclerView keep each view tied to its entry across notifyDataSetChanged
        // and moves; the ids come from getItemId.
        setHasStableIds(true);
        this.canEdit = canEdit;
    }

    @Override
    public long getItemId(int position) {
        // The id is the hash of the entry's realmGet$globalId value, so it follows the entry
        // rather than its position and stays the same while rows are dragged.
        return getItem(position).realmGet$globalId().hashCode();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_note_todo, parent, false));

    }

    @Override
    public int getItemCount() {
        return getItems().size();
    }

    public List<TodoObj> getItems() {
        return items;
    }

    public TodoObj getItem(int position){
        return items.get(position);
    }

    public void setItems(List<TodoObj> items) {
        // The reference is kept, not copied, so the swaps in onItemMoved reorder the caller's list
        // as well.
        this.items = items;

        // The change listener runs before notifyDataSetChanged, while the old rows are still
        // shown.
        if (onTodoChangeListener != null) {
            onTodoChangeListener.onTodoChanged();
        }

        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder holderItem = (ItemViewHolder) holder;

        final TodoObj todo = getItem(position);

        final ItemViewHolder finalHolderItem = holderItem;

        // Rows are recycled, so both the check mark and the strike-through are reset from the
        // model on every bind.
        updateCheckState(finalHolderItem.checkBox,finalHolderItem.tvTitle, todo.realmGet$checked());

        finalHolderItem.checkBox.setEnabled(canEdit);

        finalHolderItem.tvTitle.setVisibility(View.VISIBLE);
        finalHolderItem.tvTitle.setText(todo.realmGet$label());

        finalHolderItem.checkBox.setOnClickListener(v -> {
            updateCheckState(finalHolderItem.checkBox,finalHolderItem.tvTitle, !todo.realmGet$checked());
            onTodoClickListener.onCheckBoxClick(todo);
        });

        finalHolderItem.llDragHandle.setListener(event -> onStartDragListener.onStartDrag(finalHolderItem));

        finalHolderItem.llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
            @Override
            public void onSingleClick() {
                // Taps reach the listener only when editing is allowed; the checkbox is disabled
                // separately by setEnabled above.
                if (onTodoClickListener!=null && canEdit) {
                    onTodoClickListener.onSingleClick(todo);
                }
            }

            @Override
            public void onDoubleClick() {
                if (onTodoClickListener!=null && canEdit) {
                    onTodoClickListener.onDoubleClick(todo);
                }
            }

            @Override
            public void onLongClick() {
                if (onTodoClickListener!=null && canEdit) {
                    onTodoClickListener.onLongClick(todo);
                }
            }
        },true);

    }

    /**
     * Both branches are written out because a recycled row may still carry the other state; OR
     * adds the strike-through flag and AND with its complement removes it, leaving the other paint
     * flags alone.
     */
    private void updateCheckState(CheckBox checkBox, TextView textView, boolean checked){
        if(checked){
            checkBox.setChecked(true);
            textView.setPaintFlags(textView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }else {
            checkBox.setChecked(false);
            textView.setPaintFlags(textView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView tvTitle;
        LinearLayout2 llContainer;
        LongClickDragLayout llDragHandle;

        ItemViewHolder(View v) {
            super(v);
            checkBox = v.findViewById(R.id.cb_item_note_todo_fragment);
            tvTitle = v.findViewById(R.id.tv_name_item_note_todo_fragment);
            llContainer = v.findViewById(R.id.root);
            llDragHandle = v.findViewById(R.id.drag_handle);
        }
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {

            // A move is a run of adjacent swaps: from 1 to 3 swaps (1,2) then (2,3), so the entry
            // at 1 lands at 3 and the entries at 2 and 3 shift to 1 and 2; from 3 to 1 swaps (3,2)
            // then (2,1).
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(getItems(), i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(getItems(), i, i - 1);
                }
            }

            // The drag listener sees the list already reordered, before the view is notified.
            if((dragListener != null)){
                dragListener.onItemMove(getItems());
            }

            // Any exception from the notification is dropped, and the list stays in its new order.
            try {
                notifyItemMoved(fromPosition, toPosition);
            } catch (Exception e) {
            }
            return true;
    }


    @Override
    public void onItemDismiss(int position) {
        // Only the position is forwarded; this adapter neither removes the entry nor notifies the
        // view.
        if(dragListener != null){
            dragListener.onItemDismiss(position);
        }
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

    public interface OnTodoChangeListener {
        void onTodoChanged();
    }
    public  interface OnTodoClickListener {
        void  onCheckBoxClick(TodoObj todo);
        void  onSingleClick(TodoObj todo);
        void  onDoubleClick(TodoObj todo);
        void  onLongClick(TodoObj todo);
    }

    public  interface AddNewTodoListener {
        void  addNewTodo(String todo);
    }

    public interface OnDragListener {
        boolean onItemMove(List<TodoObj> items);
        void onItemDismiss(int position);
    }
}
