/*
 * Holds a snapshot of a note for display in a bottom sheet: its global id, title, a timestamp,
 * first image and address. fromNoteObj copies these values out of a NoteObj. Only title and
 * address can be changed afterwards.
 */
package com.taldevo.nimbusnote.material.v4.adapters.model;

import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

public class NoteBottomSheetItem {
  private String noteGlobalId;
  private String title;
  /**
   * When the item is built with fromNoteObj, this holds the note's update time.
   */
  private long date;
  private String firstImage;
  private String address;

  public NoteBottomSheetItem(String noteGlobalId, String title, long date, String firstImage, String address) {
      this.noteGlobalId = noteGlobalId;
      this.title = title;
      this.date = date;
      this.firstImage = firstImage;
      this.address = address;
    }

  public String getNoteGlobalId() {
    return noteGlobalId;
  }

  public String getTitle() {
      return title;
  }

  public long getDate() {
        return date;
    }

  public String getFirstImage() {
        return firstImage;
    }

    public void setTitle(String title) {
        this.title = title;
    }


    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

  public static NoteBottomSheetItem fromNoteObj(NoteObj noteObj) {
    return new NoteBottomSheetItem(noteObj.realmGet$globalId(), noteObj.getTitle(),
            noteObj.realmGet$dateUpdated(), noteObj.realmGet$firstImage(),
          noteObj.getLocationAddress());
  }

}
