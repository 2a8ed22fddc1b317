/*
 * View contract for the change-place sheet, plus Item, a serializable latitude/longitude pair
 * copied from a cluster item's position.
 */
package co.lorretia.note.fragment.bottom_sheets.change_place;

import co.lorretia.core.mvp.BaseView;
import co.lorretia.note.adapter.model.NoteBottomSheetItem;
import co.lorretia.note.utils.map.MapClusterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface ChangePlaceView extends BaseView{
    void onListDataLoaded(List<NoteBottomSheetItem> items);
    List<MapClusterItem> getItems();
    void onLocationDeleted();

    /**
     * Plain doubles, so an Item can be stored in a Bundle or Intent as a Serializable; the fields
     * are filled by the constructor.
     */
    class Item implements Serializable {
        double latitude;
        double longitude;

        public Item(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public double getLongitude() {
            return longitude;
        }

        public static Item fromClusterItem(MapClusterItem item) {
            return new Item(item.getPosition().latitude, item.getPosition().longitude);
        }

        /**
         * Converts in list order, giving one Item per cluster item; an empty list yields an empty
         * ArrayList.
         */
        public static ArrayList<Item> fromClusterItems(List<MapClusterItem> items) {
            ArrayList<Item> value = new ArrayList<>();
            for (MapClusterItem item:
                 items) {
                value.add(fromClusterItem(item));
            }
            return value;
        }
    }
}
