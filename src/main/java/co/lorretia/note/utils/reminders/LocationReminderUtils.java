/*
 * Resolves places for location reminders and notes in two ways: it reverse-geocodes a point into a
 * one-line address with the platform Geocoder, and it queries the Places web service
 * (autocomplete, nearby search, place details) over HttpURLConnection, with Gson mapping the JSON
 * into the inner response classes. The static methods either block and return their result or hand
 * back RxJava Observables. The deprecated instance methods start a thread for the request and
 * report to the Activity through GeoLocationCallbacks on its UI thread. Each Places method reads
 * the whole body into a string before parsing. When a network error leaves that string empty, Gson
 * returns null for it, and the method falls back to an empty list, to null or to no callback.
 */
package co.lorretia.note.utils.reminders;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;

import co.lorretia.core.utils.Logger;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.app.App;

import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdatePlacesListNavDrawerEvent;
import com.taldevo.nimbusnote.utils.NoteMap;

import de.greenrobot.event.EventBus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationReminderUtils {
    /**
     * In this class only the two deprecated instance methods call it, using its first two methods
     * and always through runOnUiThread.
     */
    public interface GeoLocationCallbacks {
        void onGetAddressesByNameSuccessful(List<LocationSearchItem> items);

        void onGetLocationByPlaceId(LocationSearchItem locationSearchItem, LatLng coordinates);

        void onGetAddressByCoordinatesSuccessful(String address, String longAddress);
    }

    /**
     * Null when the Activity does not implement GeoLocationCallbacks, so the deprecated methods
     * need an Activity that does.
     */
    private GeoLocationCallbacks geoLocationCallbacks;
    private Activity activity;

    /**
     * Base address of the Places web service, a setting (R.string.places_api_url).
     */
    private static String getPlacesApiUrl() {
        // Uses the application context, so the static methods need no Activity.
        return App.getGlobalAppContext().getString(R.string.places_api_url);
    }

    public LocationReminderUtils(Activity _activity) {
        activity = _activity;
        if (_activity instanceof GeoLocationCallbacks) {
            geoLocationCallbacks = (GeoLocationCallbacks) _activity;
        }
    }

    /**
     * Reverse-geocodes one point on a new thread and emits, on that thread, the address line, city
     * and country joined with ", ". Emits "" when the geocoder fails or finds nothing. Callers that
     * wait for it (NoteObj.setLocation) may run on the main thread.
     */
    public static Observable<String> getAddressesByNotesCoordinates(Context context,double lat, double lng) {
        // just(true) is only a one-shot trigger: with subscribeOn(newThread), the map body, and so
        // the blocking geocoder call, runs on a fresh thread for each subscription.
        return Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(value -> {
                    // A Location with no provider, used only to carry the two coordinates.
                    android.location.Location location = new android.location.Location("");
                    location.setLatitude(lat);
                    location.setLongitude(lng);

                    Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                    List<Address> addresses= null;
                    try {
                        // Asks for at most one match; only the first address is used below.
                        addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    } catch (IOException e) {
                        // Failures are printed and swallowed, so the stream still emits "" rather
                        // than an error.
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    StringBuilder text = new StringBuilder();
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        String addressStr = address.getAddressLine(0);
                        String city = address.getLocality();
                        String country = address.getCountryName();
                        if(StringUtils.isNotEmpty(addressStr)) {
                            text.append(addressStr);
                        }
                        // The contains check keeps a name that already appears from being added
                        // twice: the line "5 Main St" with city "Springfield" gives "5 Main St,
                        // Springfield", while the line "5 Main St, Springfield" stays unchanged.
                        if(StringUtils.isNotEmpty(city) && !text.toString().contains(city)) {
                            // The separator goes in only after earlier text, so with no address
                            // line the result is "Springfield, France" with no leading comma.
                            if(text.length() != 0) {
                                text.append(", ");
                            }
                            text.append(city);
                        }
                        if(StringUtils.isNotEmpty(country) && !text.toString().contains(country)) {
                            if(text.length() != 0) {
                                text.append(", ");
                            }
                            text.append(country);
                        }
                    }
                    return text.toString();
                });
    }


    /**
     * Runs the autocomplete request on a raw thread and passes the rows to
     * onGetAddressesByNameSuccessful; after a network error the list handed over is empty.
     */
    @Deprecated
    public void getCoordinatesByAddress(String input, LatLng latLng) {
        new Thread(new Runnable() {
            public void run() {
            ArrayList<LocationSearchItem> resultList = new ArrayList<LocationSearchItem>();
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            try {
                // The input is URL-encoded as UTF-8 so that spaces, & and non-ASCII text stay
                // inside the one query parameter.
                String s = "&input=" + URLEncoder.encode(input, "utf8");

                URL url = new URL(getPlacesApiUrl() + "/autocomplete/json?sensor=false&key=YOUR_API_KEY" + s);
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());

                int read;
                char[] buff = new char[1024];
                // Reads 1024 chars at a time until read returns -1 at the end of the stream.
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                Log.e("ROck", "Error processing Places API URL", e);
            } catch (IOException e) {
                Log.e("Rock", "Error connecting to Places API", e);
            } finally {
                // conn is still null when the URL failed before openConnection was reached.
                if (conn != null) {
                    conn.disconnect();
                }
            }

            Logger.d("MyLOg", "json reult: "+jsonResults.toString());
            // An empty body after a network error makes Gson return null, which skips both
            // branches and leaves the list empty.
            LocationSearchResponseData searchResponseData = new Gson().fromJson(jsonResults.toString(),LocationSearchResponseData.class);
            // ZERO_RESULTS becomes one placeholder row with id 0, offer "Not found" and an empty
            // place id; any status other than this or OK leaves the list empty.
            if(searchResponseData != null && searchResponseData.status.indexOf("ZERO_RESULTS") != -1) {
                resultList.add(new LocationSearchItem(0, "Not found", "", ""));
                Logger.d("TAG", "offer: not found");
            } else if(searchResponseData != null && searchResponseData.status.equalsIgnoreCase("OK")) {
                // Real rows are numbered from 1 in response order, so id 0 marks only the
                // placeholder.
                int id = 0;
                for (LocationSearchResponseData.Prediction prediction : searchResponseData.predictions) {
                    // The offer is the first term's value, so each prediction needs at least one
                    // term.
                    String offer = prediction.terms.get(0).value;
                    String decription = prediction.description;
                    String placeId = prediction.place_id;
                    id++;
                    resultList.add(new LocationSearchItem(id, offer, decription, placeId));
                }
            }


            // The callback runs on the Activity's UI thread, not on this worker thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    geoLocationCallbacks.onGetAddressesByNameSuccessful(resultList);
                }
            });
            }
        }).start();
    }

    /**
     * A blocking autocomplete request on the calling thread, so Android requires it to run off the
     * main thread. It returns rows numbered from 1, or an empty list on a network error or on any
     * status other than OK, including ZERO_RESULTS, which here gives no placeholder row.
     */
    public static List<LocationSearchItem> getPlacesByAddress(String input, double lat, double lng) {
        List<LocationSearchItem> resultList = new ArrayList<LocationSearchItem>();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();

        try {
            StringBuilder sb = new StringBuilder(getPlacesApiUrl() + "/autocomplete/json");
            sb.append("?key=YOUR_API_KEY");
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
            // Coordinates of exactly 0 mean no location bias, and both must be non-zero, so
            // getPlacesByAddress(input) passes 0, 0 to turn the bias off; a point with lat 0 or
            // lng 0 is also sent without it.
            if(lat != 0 && lng != 0) {
                // Doubles print in their Java form, so lat 48.85 and lng 2.35 give
                // "&location=48.85,2.35".
                sb.append("&location=" + lat + "," +lng);
            }

            Logger.d("getPlacesByAddress", "url: " + sb.toString());
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());

            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("ROck", "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e("Rock", "Error connecting to Places API", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        LocationSearchResponseData searchResponseData = new Gson().fromJson(jsonResults.toString(),LocationSearchResponseData.class);
        if(searchResponseData != null && searchResponseData.status.equalsIgnoreCase("OK")) {
            int id = 0;
            for (LocationSearchResponseData.Prediction prediction : searchResponseData.predictions) {
                String offer = prediction.terms.get(0).value;
                String decription = prediction.description;
                String placeId = prediction.place_id;
                id++;

                resultList.add(new LocationSearchItem(id, offer, decription, placeId));
            }
        }
        return resultList;
    }

    /**
     * Blocking nearby search that uses input as both keyword and name. The response is parsed with
     * LocationSearchResponseData, whose results (not predictions) a nearby search fills: each
     * place's name is the offer and its vicinity the description. It yields an empty list unless
     * the status is OK.
     */
    public static List<LocationSearchItem> getPlacesByNearbySearch(String input, double lat, double lng) {
        List<LocationSearchItem> resultList = new ArrayList<LocationSearchItem>();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();

        try {
            StringBuilder sb = new StringBuilder(getPlacesApiUrl() + "/nearbysearch/json");
            sb.append("?key=YOUR_API_KEY");
            sb.append("&keyword=" + URLEncoder.encode(input, "utf8"));
            sb.append("&name=" + URLEncoder.encode(input, "utf8"));
            // rankby=distance is only sent together with location, because it orders results by
            // distance from that point.
            if(lat != 0 && lng != 0) {
                sb.append("&location=" + lat + "," +lng);
                sb.append("&rankby=distance");
            }

            Logger.d("getPlacesByAddress", "url: " + sb.toString());
            URL url = new URL(sb.toString());
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());

            int read;
            char[] buff = new char[1024];
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (MalformedURLException e) {
            Log.e("ROck", "Error processing Places API URL", e);
        } catch (IOException e) {
            Log.e("Rock", "Error connecting to Places API", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        LocationSearchResponseData searchResponseData = new Gson().fromJson(jsonResults.toString(),LocationSearchResponseData.class);
        if(searchResponseData != null && searchResponseData.status.equalsIgnoreCase("OK")) {
            int id = 0;
            // The nearby search fills results, so predictions stays null here; rows are numbered
            // from 1 in response order.
            for (LocationSearchResponseData.Result result : searchResponseData.results) {
                String offer = result.name;
                String decription = result.vicinity;
                String placeId = result.place_id;
                id++;

                resultList.add(new LocationSearchItem(id, offer, decription, placeId));
            }
        }
        return resultList;
    }

    /**
     * Looks up the place's coordinates on a raw thread through the details endpoint, then passes
     * the item and its LatLng to onGetLocationByPlaceId on the UI thread.
     */
    @Deprecated
    public void getLocationByPlaceId(final LocationSearchItem locationSearchItem) {
        // Items with a null or empty place id, such as the "Not found" placeholder, return at once
        // with no request and no callback.
        if(locationSearchItem.getPlaceId() == null || locationSearchItem.getPlaceId().equals("")) {
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                ArrayList<LocationSearchItem> resultList = new ArrayList<LocationSearchItem>();
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    String s = "&placeid=" + URLEncoder.encode(locationSearchItem.getPlaceId(), "utf8");

                    // Details are fetched by place id; the coordinates come from
                    // result.geometry.location.
                    URL url = new URL(getPlacesApiUrl() + "/details/json?sensor=false&key=YOUR_API_KEY" + s);
                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());

                    int read;
                    char[] buff = new char[1024];
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }
                } catch (MalformedURLException e) {
                    Log.e("ROck", "Error processing Places API URL", e);
                } catch (IOException e) {
                    Log.e("Rock", "Error connecting to Places API", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                Logger.d("MyLOg", "json getLocationByPlaceId: "+jsonResults.toString());
                GetLocationPlaceAPIResponseData locationPlaceAPIResponseData = new Gson().fromJson(jsonResults.toString(),GetLocationPlaceAPIResponseData.class);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A missing response or result ends silently: no callback fires, so a
                        // waiting caller gets no failure signal.
                        if (locationPlaceAPIResponseData == null || locationPlaceAPIResponseData.result == null) {
                            return;
                        }
                        // Assumes geometry and location are present whenever result is.
                        double latitude = locationPlaceAPIResponseData.result.geometry.location.lat;
                        double longitude = locationPlaceAPIResponseData.result.geometry.location.lng;
                        LatLng latLng = new LatLng(latitude, longitude);
                        geoLocationCallbacks.onGetLocationByPlaceId(locationSearchItem, latLng);
                    }
                });
            }
        }).start();
    }

    /**
     * The blocking form of the details lookup, run on the calling thread. It returns the place's
     * LatLng, or null when the item is rejected up front, on a network error (empty body) or when
     * the response lacks result.
     */
    public static LatLng getLatLngByPlaceId(final LocationSearchItem locationSearchItem) {
        if(locationSearchItem.getPlaceId() == null || locationSearchItem.getPlaceId() == null || locationSearchItem.getDescription().equals("")) {
            return null;
        }
            ArrayList<LocationSearchItem> resultList = new ArrayList<LocationSearchItem>();
            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            try {
                String s = "&placeid=" + URLEncoder.encode(locationSearchItem.getPlaceId(), "utf8");

                URL url = new URL(getPlacesApiUrl() + "/details/json?sensor=false&key=YOUR_API_KEY" + s);
                conn = (HttpURLConnection) url.openConnection();
                InputStreamReader in = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());

                int read;
                char[] buff = new char[1024];
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                Log.e("ROck", "Error processing Places API URL", e);
            } catch (IOException e) {
                Log.e("Rock", "Error connecting to Places API", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            Logger.d("MyLOg", "json getLocationByPlaceId: "+jsonResults.toString());
            GetLocationPlaceAPIResponseData locationPlaceAPIResponseData = new Gson().fromJson(jsonResults.toString(),GetLocationPlaceAPIResponseData.class);
            // An empty body parses to null, and a response without result (for example, an error
            // status) also yields null.
            if (locationPlaceAPIResponseData == null || locationPlaceAPIResponseData.result == null) {
                return null;
            }

        double latitude = locationPlaceAPIResponseData.result.geometry.location.lat;
        double longitude = locationPlaceAPIResponseData.result.geometry.location.lng;
        return new LatLng(latitude, longitude);
    }


    /**
     * Gson mapping of the autocomplete JSON (predictions) and the nearby search JSON (results).
     * Field names must match the JSON keys, such as place_id; renaming a field leaves it null
     * after parsing.
     */
    public class LocationSearchResponseData {
        /**
         * Filled by autocomplete responses; null after a nearby search.
         */
        public ArrayList<Prediction> predictions;
        public ArrayList<Result> results;
        /**
         * Compared with "OK" and "ZERO_RESULTS" by the search methods.
         */
        public String status;

        public class Prediction {
            public String description;
            public String id;
            public String place_id;
            /**
             * The split parts of the prediction text; the first term's value becomes a row's
             * offer.
             */
            public ArrayList<Term> terms;

            public class Term {
                public int offset;
                public String value;
            }
        }

        public class Result {
            public String name;
            public String vicinity;
            public String place_id;
        }
    }

    /**
     * Gson mapping of the place details JSON, nested down to result.geometry.location; only lat
     * and lng are read.
     */
    class GetLocationPlaceAPIResponseData {
        public Result result;
        public class Result {
            public Geometry geometry;

            public class Geometry {
                public Location location;
                public class Location {
                    public double lat;
                    public double lng;
                }
            }
        }
    }

    /**
     * The 3.x form: a callback that takes one resolved address.
     */
    public interface Callback {
        void called(String str);
    }

    /**
     * Resolves one point's address (as getAddressesByNotesCoordinates does) and hands it to the
     * callback on the main thread; "" when nothing was found.
     */
    public static void getAddressByCoordinates(Context context, double lat, double lng, Callback callback) {
        // The Observable runs the geocoder on its own thread, and observeOn moves delivery to the
        // main thread; an error only prints its stack trace without calling the callback.
        getAddressesByNotesCoordinates(context, lat, lng)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::called, Throwable::printStackTrace);
    }

    /**
     * Gives each place of the 3.x places list that has no address yet the one its point resolves
     * to, in the same list instance (on the main thread), then posts UpdatePlacesListNavDrawerEvent
     * so the screens rebuild their drawer list.
     */
    public static void getAddressesByNotesCoordinates(Context context, ArrayList<NoteMap> list) {
        // A snapshot: the chain and the index lookups in subscribe use the places as they were at
        // call time, whatever happens to list meanwhile.
        final List<NoteMap> places = new ArrayList<>(list);
        // concatMap handles one place at a time in order, so resolved lines up index for index
        // with places. Places that already have an address pass through as they are; the others
        // are rebuilt as a new NoteMap carrying the geocoded address, which may be "".
        Observable.fromIterable(places)
                .concatMap(place -> place.getAddress() != null ? Observable.just(place)
                        : getAddressesByNotesCoordinates(context, place.getLatLng().getLatitude(), place.getLatLng().getLongitude())
                        .map(address -> new NoteMap(place.getNoteGlobalId(), place.getTitle(), place.getDate(),
                                place.getLatLng(), place.getAttachment(), address)))
                .toList()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resolved -> {
                    // The list may have been refilled meanwhile: only the places still in it change.
                    for (int i = 0; i < list.size(); i++) {
                        // indexOf matches by NoteMap.equals; a slot whose object has no equal in
                        // the snapshot, such as one added after the call, keeps its value.
                        int at = places.indexOf(list.get(i));
                        if (at >= 0) {
                            list.set(i, resolved.get(at));
                        }
                    }
                    // Posted after every run, even when no place was changed.
                    EventBus.getDefault().post(new UpdatePlacesListNavDrawerEvent());
                }, Throwable::printStackTrace);
    }

    /**
     * The 3.x search: autocomplete without a location bias.
     */
    public static ArrayList<LocationSearchItem> getPlacesByAddress(String input) {
        // The copy turns the List that the overload returns into the ArrayList this signature
        // promises.
        return new ArrayList<>(getPlacesByAddress(input, 0, 0));
    }
}
