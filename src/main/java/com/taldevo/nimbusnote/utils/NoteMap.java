package com.taldevo.nimbusnote.utils;

/**
 * A note with a place, as the 3.x maps and place lists show it: its id, title, date, point, first
 * image and the place's address.
 */
public class NoteMap {

    private final String noteGlobalId;
    private final String title;
    private final String date;
    private final LatLng latLng;
    private final String attachment;
    private final String address;

    public NoteMap(String noteGlobalId, String title, String date, LatLng latLng, String attachment) {
        this(noteGlobalId, title, date, latLng, attachment, null);
    }

    public NoteMap(String noteGlobalId, String title, String date, LatLng latLng, String attachment, String address) {
        this.noteGlobalId = noteGlobalId;
        this.title = title;
        this.date = date;
        this.latLng = latLng;
        this.attachment = attachment;
        this.address = address;
    }

    public String getNoteGlobalId() {
        return noteGlobalId;
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getAddress() {
        return address;
    }
}
