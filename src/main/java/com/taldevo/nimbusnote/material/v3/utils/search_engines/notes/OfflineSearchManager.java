/*
 * Answers a note search from the local database through DBOperation's offline search and ignores
 * the context. SearchCore chooses this backend when there is no connection or the offline account
 * is active.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.notes;

import android.content.Context;
import android.database.Cursor;

import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.db.DBOperation;

class OfflineSearchManager extends SearchManagerAbstract {
	private String TAG = "OfflineSearchManager";
	@Override
	public Cursor search(Context context, String query) {
		DBOperation dbOperation = App.getDBOperation();
		return dbOperation.getOfflineSearchNoteList(query);
	}

}
