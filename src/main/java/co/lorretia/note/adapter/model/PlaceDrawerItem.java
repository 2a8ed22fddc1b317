/*
 * Represents a note's place as a label plus latitude and longitude, built from a stored note by
 * fromNoteObj. Equality, hashing and toString all use only the label.
 */
package co.lorretia.note.adapter.model;

import android.text.TextUtils;

import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.app.App;

import com.selvotro.cropper.R;

public class PlaceDrawerItem {
  private String label;
  private double lat;
  private double lng;

  public PlaceDrawerItem(String label, double lat, double lng) {
    this.label = label;
    this.lat = lat;
    this.lng = lng;
  }

  public String getLabel() {
    return label;
  }

  public double getLat() {
    return lat;
  }

  public double getLng() {
    return lng;
  }

  public static PlaceDrawerItem fromNoteObj(NoteObj item) {
    String locationAddress = item.getLocationAddress();

    // Notes without an address all get the same fallback label, so by equals they count as one
    // place even when their coordinates differ.
    if (TextUtils.isEmpty(locationAddress)){
      locationAddress = App.getGlobalAppContext().getString(R.string.your_location_is_not_available);
    }

    return new PlaceDrawerItem(locationAddress,
                               item.getLocationLat(),
                               item.getLocationLng());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    PlaceDrawerItem that = (PlaceDrawerItem) o;
    // Coordinates are ignored here: two items with the same label are equal whatever their lat and
    // lng, and two null labels are also equal.
    return label != null ? label.equals(that.label) : that.label == null;
  }

  @Override
  public int hashCode() {
    return label != null ? label.hashCode() : 0;
  }

  @Override
  public String toString() {
    return label;
  }
}
