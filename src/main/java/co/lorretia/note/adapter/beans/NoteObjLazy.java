/*
 * Wraps a note together with flags computed once in the constructor from the note and an optional
 * object change set. The getters only return these stored results, so later changes to the note
 * are not reflected in them.
 */
package co.lorretia.note.adapter.beans;

import co.lorretia.note.db.tables.NoteObj;

import io.realm.ObjectChangeSet;

public class NoteObjLazy {
    private NoteObj noteObj;
    public boolean coldStart;
    private boolean isDeleted;
    private boolean isChangedInEditor;

    public NoteObjLazy(NoteObj noteObj, ObjectChangeSet changeSet) {
        this.noteObj = noteObj;
        // A null change set marks the first delivery, before any change has been reported.
        coldStart = changeSet == null;
        isDeleted = (changeSet != null && changeSet.isDeleted()) || (noteObj != null && noteObj.realmGet$isMaybeInTrash());
        // True only when the note's update date exactly equals its sync date; false for a null
        // note.
        isChangedInEditor = noteObj!=null && noteObj.realmGet$dateUpdated() == noteObj.getSyncDate();
    }

    public NoteObj getNoteObj() {
        return noteObj;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isChangedInEditor() {
        return isChangedInEditor;
    }
}
