package com.taldevo.nimbusnote.interfaces;

import com.taldevo.nimbusnote.utils.TodoListItem;

public interface OnNoteTodoChangeListener {
	void onTodoLabelClick();

	void onTodoLabelLongClick(String oldLabel, String newLabel);

	void onTodoDoubleClick(TodoListItem todoListItem);

	void onTodoDelete(TodoListItem todoListItem);

	void onNoteTodoChanged();

	void onTodoRename(TodoListItem todoListItem, int position);
}
