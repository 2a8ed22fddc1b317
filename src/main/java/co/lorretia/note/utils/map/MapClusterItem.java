package co.lorretia.note.utils.map;

import co.lorretia.note.db.tables.NoteObj;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

import java.io.Serializable;

/**
 * One note on the places map. The title is the note's global id; the position is kept as two
 * doubles, so the item can travel in intents and arguments as a Serializable and still equal the
 * item it was made from.
 */
public class MapClusterItem implements ClusterItem, Serializable {

    private final String noteGlobalId;
    private final double latitude;
    private final double longitude;

    public MapClusterItem(String noteGlobalId, LatLng position) {
        this.noteGlobalId = noteGlobalId;
        this.latitude = position.latitude;
        this.longitude = position.longitude;
    }

    public static MapClusterItem fromNoteObj(NoteObj noteObj) {
        return new MapClusterItem(noteObj.getGlobalId(),
                new LatLng(noteObj.getLocationLat(), noteObj.getLocationLng()));
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(latitude, longitude);
    }

    @Override
    public String getTitle() {
        return noteGlobalId;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MapClusterItem)) return false;
        MapClusterItem other = (MapClusterItem) o;
        return latitude == other.latitude && longitude == other.longitude
                && (noteGlobalId == null ? other.noteGlobalId == null : noteGlobalId.equals(other.noteGlobalId));
    }

    @Override
    public int hashCode() {
        int result = noteGlobalId != null ? noteGlobalId.hashCode() : 0;
        long bits = Double.doubleToLongBits(latitude);
        result = 31 * result + (int) (bits ^ (bits >>> 32));
        bits = Double.doubleToLongBits(longitude);
        return 31 * result + (int) (bits ^ (bits >>> 32));
    }
}
