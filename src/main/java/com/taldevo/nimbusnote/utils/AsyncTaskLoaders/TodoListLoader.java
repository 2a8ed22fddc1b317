package com.taldevo.nimbusnote.utils.AsyncTaskLoaders;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteMisuseException;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.utils.TodoListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TodoListLoader extends AsyncTaskLoader<ArrayList<TodoListItem>> {
	/**
	 * Kept as a field so closeCursor can reach it from outside; each load replaces it.
	 */
	private Cursor cursor;
	private ArrayList<TodoListItem> todos;
	private String noteGlobalId;
	private DBOperation dbOperation;
	private boolean retrying;
	
	public TodoListLoader(Context context, String noteGlobalId) {
		super(context);
		this.noteGlobalId = noteGlobalId;
	}
	
	/**
	 * Needs a load to have run first, since the cursor field starts as null.
	 */
	public void closeCursor(){
		if(!cursor.isClosed()) cursor.close();
	}
	
	@Override
	public ArrayList<TodoListItem> loadInBackground() {
		Log.d("Note", "In background");
		todos = new ArrayList<TodoListItem>();
		// A null note id yields an empty list without touching the database.
		if (noteGlobalId == null)
			return todos;
		todos.clear();
		if(dbOperation == null)
			dbOperation = App.getDBOperation();
		if(!dbOperation.isOpenDBConnection()) dbOperation.openDBConnection();
		try {
			try {
				cursor = dbOperation.getNoteTodoByNoteGlobalId(noteGlobalId);
			}catch (IllegalMonitorStateException e){
				e.printStackTrace();
			}
			// The first query's cursor is closed and the same query is run again, so only the
			// second cursor is read.
			if (cursor != null && !cursor.isClosed()) cursor.close();
			cursor = dbOperation.getNoteTodoByNoteGlobalId(noteGlobalId);
			// Rows are read only when the cursor has at least one; an empty result leaves the list
			// empty.
			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					if (todos != null && !todos.isEmpty())
						todos.clear();
					
					do {
						String todoGlobalId = cursor.getString(cursor.getColumnIndex("global_id"));
						String todoLabel = cursor.getString(cursor.getColumnIndex("label"));
						// The checked column is read as text; Boolean.parseBoolean gives true only
						// for "true" in any letter case, so anything else, null included, reads as
						// unchecked.
						boolean todoChecked = Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("checked")));
						// Each column is looked up by name on every row; getColumnIndex returns -1
						// when a name is absent.
						String dateAdded = cursor.getString(cursor.getColumnIndex("date_addded"));
						String parentId = cursor.getString(cursor.getColumnIndex("parent_id"));
						
						todos.add(new TodoListItem(todoGlobalId, todoLabel, todoChecked, dateAdded, parentId));
					} while (cursor.moveToNext());
				}
			}
		}catch (SQLiteMisuseException e){
			// Both misuse and illegal-state errors go through retryLoad.
			retryLoad(e);
		}catch (IllegalStateException e){
			retryLoad(e);
		}
		catch (SQLiteException se){
			se.printStackTrace();
		}

		if(cursor != null) {
			if (!cursor.isClosed()) cursor.close();
		}
		// The comparator below reverses the date order, so the latest date added comes first.
		if (todos.size() > 0) Collections.sort(todos, new Todo91Comparator());
		return todos;
	}

	private void retryLoad(Exception e) {
		if (retrying) {
			e.printStackTrace();
			return;
		}
		retrying = true;
		try {
			loadInBackground();
		} finally {
			retrying = false;
		}
	}

	private class Todo91Comparator implements Comparator<TodoListItem> {

		@Override
		public int compare(TodoListItem o1, TodoListItem o2) {
			// Multiplying by -1 reverses the natural comparison: if b's date is later than a's,
			// compare(a, b) is positive and b sorts first.
			return (o1.getDateAdded().compareTo(o2.getDateAdded()) * (-1));
		}
		
	}
}
