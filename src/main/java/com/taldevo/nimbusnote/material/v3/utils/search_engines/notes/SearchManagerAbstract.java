/*
 * Shared contract for the note search backends: each one turns a query into a Cursor, and
 * NotesSearch treats a null Cursor as a failed search.
 */
package com.taldevo.nimbusnote.material.v3.utils.search_engines.notes;

import android.content.Context;
import android.database.Cursor;

import java.io.UnsupportedEncodingException;

abstract class  SearchManagerAbstract {
	public abstract Cursor search(Context context, String query) throws UnsupportedEncodingException;
}
