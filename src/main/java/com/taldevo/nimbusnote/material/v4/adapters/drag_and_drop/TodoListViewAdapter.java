package com.taldevo.nimbusnote.material.v4.adapters.drag_and_drop;

import ablack13.blackhole_core.adapters.ViewHolderSupportBaseAdapter;
import ablack13.bulletor.android.widget.LinearLayout2;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.beans.OrderedCollection;
import co.lorretia.note.db.tables.TodoObj;

import java.util.List;

public class TodoListViewAdapter extends ViewHolderSupportBaseAdapter<TodoObj, ViewHolderSupportBaseAdapter.ViewHolder> {
	
	
	private OnStartDragListener onStartDragListener;
	private OnTodoChangeListener onTodoChangeListener;

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so a single view type covers the whole list.
		return 0;
	}

	@Override
	protected ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new ItemViewHolder(LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_note_todo_fragment, parent, false));
	}

	/**
	 * Passes on the list wrapped inside the collection, then notifies the change listener; with no
	 * listener set, only the items change.
	 */
	public void setItems(OrderedCollection<TodoObj> items) {
		super.setItems(items.items);
		if (onTodoChangeListener != null) {
			onTodoChangeListener.onTodoChanged();
		}
	}

	@Override
	public List<TodoObj> getItems() {
		return items;
	}

	@Override
	protected void onBindViewHolder(ViewHolder holderSupport, TodoObj item, int position) {
		//All itemViewTypes are ItemViewHolder view types
		if (holderSupport instanceof ItemViewHolder) {
			final ItemViewHolder viewHolder = (ItemViewHolder) holderSupport;
			// Reads the item through the bounds-checked getItem rather than the item parameter, so
			// a position outside the list yields null and the row is left unbound.
			final TodoObj todoObj = getItem(position);
			if (todoObj != null) {
				if (todoObj.realmGet$checked()) {
					viewHolder.checkBox.setChecked(true);
					viewHolder.tvTitle.setPaintFlags(viewHolder.tvTitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				} else {
					viewHolder.checkBox.setChecked(false);
					// The flag must be cleared explicitly because holders are recycled: a row last
					// bound to a checked item would otherwise keep its strike-through.
					viewHolder.tvTitle.setPaintFlags(viewHolder.tvTitle.getPaintFlags()&(~Paint.STRIKE_THRU_TEXT_FLAG));
				}

					viewHolder.tvTitle.setVisibility(View.VISIBLE);
					viewHolder.tvTitle.setText(todoObj.realmGet$label());
					// Each bind replaces the listeners and captures the current item, so a
					// recycled row reports the item it now shows. A check-box click is reported as
					// a single click, the same as a single tap on the row.
					viewHolder.checkBox.setOnClickListener(view -> {
						if (onTodoClickListener != null) {
							onTodoClickListener.onSingleClick(todoObj);
						}
					});

				viewHolder.llContainer.setOnTapListener(new LinearLayout2.OnTapListener() {
					@Override
					public void onSingleClick() {
						if (onTodoClickListener != null) {
							onTodoClickListener.onSingleClick(todoObj);
						}
					}

					@Override
					public void onDoubleClick() {
						if (onTodoClickListener != null) {
							onTodoClickListener.onDoubleClick(todoObj);
						}
					}

					@Override
					public void onLongClick() {
						if (onTodoClickListener != null) {
							onTodoClickListener.onLongClick(todoObj);
						}

					}
				}, true);

			}
		}
	}

	@Override
	public TodoObj getItem(int pos) {
		// Accepts only positions 0 through size minus 1; with size 3, positions 0, 1 and 2 return
		// items and 3 returns null, and an empty list returns null for every position.
		if (pos >= 0 && pos <= items.size() - 1) {
			return items.get(pos);
		}
		return null;
	}


	public interface OnTodoClickListener {
		void onSingleClick(TodoObj todo);

		void onDoubleClick(TodoObj todo);

		void onLongClick(TodoObj todo);
	}

	private OnTodoClickListener onTodoClickListener;

	public void setOnTodoClickListener(OnTodoClickListener onTodoClickListener) {
		this.onTodoClickListener = onTodoClickListener;
	}

	public void setOnTodoChangeListener(OnTodoChangeListener listener) {
		this.onTodoChangeListener = listener;
	}

	public interface OnTodoChangeListener {
		void onTodoChanged();
	}

	public void setOnStartDragListener(OnStartDragListener onStartDragListener) {
		this.onStartDragListener = onStartDragListener;
	}



	/**
	 * Views are looked up once per holder; if the layout lacks one of these ids, that field stays
	 * null.
	 */
	static class ItemViewHolder extends ViewHolder implements ItemTouchHelperViewHolder {
		final CheckBox checkBox;
		final TextView tvTitle;
		final LinearLayout2 llContainer;
		final LinearLayout llDragHandle;

		public ItemViewHolder(View itemView) {
			super(itemView);
			checkBox = itemView.findViewById(R.id.cb_item_note_todo_fragment);
			tvTitle = itemView.findViewById(R.id.tv_name_item_note_todo_fragment);
			llContainer = itemView.findViewById(R.id.ll_container);
			llDragHandle = itemView.findViewById(R.id.drag_handle);
		}


		@Override
		public void onItemSelected() {
			itemView.setBackgroundColor(Color.LTGRAY);
		}

		@Override
		public void onItemClear() {
			// A color of 0 is fully transparent, which removes the grey shade set while the row
			// was selected.
			itemView.setBackgroundColor(0);
		}
	}


	private AddNewTodoListener newTodoListener;

	public interface AddNewTodoListener {
		void addNewTodo(String notebookName);
	}

	private OnDragListener dragListener;

	public interface OnDragListener {
		boolean onItemMove(int fromPosition, int toPosition);

		void onItemDismiss(int position);
	}

	public void setOnDragListener(OnDragListener dragListener) {
		this.dragListener = dragListener;
	}

	public void setAddNewTodoListener(AddNewTodoListener newTodoListener) {
		this.newTodoListener = newTodoListener;
	}
}
