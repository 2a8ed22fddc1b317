package co.lorretia.note.utils.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws the notes of the places map: one marker a note, and a numbered circle where notes lie
 * close together.
 */
public class MapClusterItemRenderer extends DefaultClusterRenderer<MapClusterItem> {

    public MapClusterItemRenderer(Context context, GoogleMap map, ClusterManager<MapClusterItem> clusterManager) {
        super(context, map, clusterManager);
    }
}
