/*
 * View contract for place search. It receives result lists, load errors and resolved coordinates,
 * and it supplies the user's position. It also defines the extra keys that pass a position in and
 * send coordinates back.
 */
package co.lorretia.note.fragment.search.place;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.utils.reminders.LocationSearchItem;

import java.util.List;

public interface SearchPlaceView extends BaseView {
    String ARG_USER_LATITUDE = "arg_user_latitude";
    String ARG_USER_LONGITUDE = "arg_user_longitude";

    String EXTRA_LATITUDE = "extra_latitude";
    String EXTRA_LONGITUDE = "extra_longitude";

    void onLatLngReturnByPlaceId(double lat, double lng);

    void onListDataLoaded(List<LocationSearchItem> items);

    void onSearchQueryListLoadError();

    double getUserLatitude();

    double getUserLongitude();


    void setSearchboxQuery(String queryStr);
}
