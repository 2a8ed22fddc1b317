/*
 * Maps each kind of note to a lowercase string, returned by getType, that matches the constant's
 * name.
 */
package com.norneno.nimbussdk.utils;

public enum NoteRole {

    NOTE("note"),
    CLIP("clip"),
    WATCHES_TEXT("watches_text"),
    WATCHES_AUDIO("watches_audio"),
    PICTURE("picture"),
    AUDIO("audio"),
    VIDEO("video"),
    TODO("todo");

    private String type;


    NoteRole(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
