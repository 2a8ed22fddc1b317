package com.taldevo.nimbusnote.synchronization.notesgetresponse;

/**
 * The "todo_count" object of a note in the structure response. Nothing reads its contents, so it
 * binds no keys.
 */
public class TodoStructure {
}
