package com.taldevo.nimbusnote.synchronization.notesgetresponse;

/**
 * One to-do of a note in the notes-get response, e.g. {"global_id":"todo1","label":"…","checked":false}.
 * Gson binds the JSON keys to these fields by name.
 */
public class Todo {

    public String global_id;
    public String label;
    public boolean checked;

    public String getLabel() {
        return label;
    }
}
