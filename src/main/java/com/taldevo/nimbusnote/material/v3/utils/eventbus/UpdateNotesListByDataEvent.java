/*
 * Event that passes an Android Cursor from its constructor to getNotesListCursor, and the event
 * itself neither moves nor closes it.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

import android.database.Cursor;

@Deprecated
public class UpdateNotesListByDataEvent {
    private Cursor searchCursor;

    public UpdateNotesListByDataEvent(Cursor searchCursor) {
        this.searchCursor = searchCursor;
    }

    public Cursor getNotesListCursor() {
        return searchCursor;
    }
}
