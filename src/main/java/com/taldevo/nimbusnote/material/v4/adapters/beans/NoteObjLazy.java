/*
 * Wraps a note with three flags computed once, in the constructor, from the note and its Realm
 * change set. It is a cold start when no change set came with the note. It is deleted when the
 * change set reports a deletion or the note is marked as maybe in trash. It counts as changed in
 * the editor when the note's update and sync timestamps are exactly equal.
 */
package com.taldevo.nimbusnote.material.v4.adapters.beans;

import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

import io.realm.ObjectChangeSet;

public class NoteObjLazy {
    private NoteObj object;
    private boolean isDeleted;
    private boolean isChangedInEditor;
    private boolean coldStart;


    public NoteObjLazy(NoteObj object, ObjectChangeSet changes) {
        this.object = object;
        this.coldStart = changes == null;
        this.isDeleted = (changes != null && changes.isDeleted()) || (object != null && object.realmGet$isMaybeInTrash());
        this.isChangedInEditor = object != null && object.realmGet$dateUpdated() == object.realmGet$syncDate();
    }

    public NoteObj getObject() {
        return object;
    }

    public boolean isDeleted() {
        return isDeleted;
    }

    public boolean isChangedInEditor() {
        return isChangedInEditor;
    }

    public boolean isColdStart() {
        return coldStart;
    }
}
