/*
 * View contract for the place sheet, plus Item, a Serializable latitude and longitude pair built
 * from a cluster item's position, so the notes observable receives plain coordinates.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.change_place;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.model.NoteBottomSheetItem;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public interface ChangePlaceView extends BaseView {

	void onListDataLoaded(List<NoteBottomSheetItem> items);

	/**
	 * Supplies the cluster items that the presenter converts and searches; the fragment returns
	 * the list it read from its arguments.
	 */
	List<MapClusterItem> getItems();

	void onLocationDeleted();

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

		static public Item fromClusterItem (MapClusterItem clusterItem){
			return new Item(clusterItem.getPosition().latitude, clusterItem.getPosition().longitude);
		}

		/**
		 * Builds one Item per cluster item in the same order; an empty list gives an empty list,
		 * and a null list throws NullPointerException in the loop.
		 */
		static public ArrayList<Item> fromClusterItems (List<MapClusterItem> clusterItems){
			ArrayList<Item> items = new ArrayList<>();
			for (MapClusterItem item : clusterItems) {
				items.add(fromClusterItem(item));
			}
			return items;
		}
	}

}
