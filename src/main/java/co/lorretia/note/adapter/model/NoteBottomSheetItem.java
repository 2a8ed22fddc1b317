/*
 * Holds the data for one note entry in a bottom sheet: its id, title, last-update time, first
 * image path and address. fromNoteObj builds it from a stored note, and afterwards only the title
 * and address can change, through their setters.
 */
package co.lorretia.note.adapter.model;

import android.text.TextUtils;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.app.App;

import com.selvotro.cropper.R;

public class NoteBottomSheetItem {
  private String noteGlobalId;
  private String title;
  private long date;
  private String firstImage;
  private String address;

  public NoteBottomSheetItem(String noteGlobalId, String title, long date,
      String firstImage, String address) {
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

  public static NoteBottomSheetItem fromNoteObj(NoteObj item,
      String firstImageStr) {
    String locationAddress = item.getLocationAddress();

    // An empty or null address is replaced with the localized not-available text, so an item built
    // here starts with a non-empty address.
    if (TextUtils.isEmpty(locationAddress)){
      locationAddress = App.getGlobalAppContext().getString(R.string.your_location_is_not_available);
    }

    return new NoteBottomSheetItem(item.getGlobalId(),
                                   item.getTitle(),
                                   item.getDateUpdated(),
                                   firstImageStr,
        locationAddress);
  }
}
