/*
 * Looks up places and coordinates for location reminders, using the platform Geocoder for reverse
 * lookup and Google Places web endpoints for text search, nearby search and place details. The
 * static search and details methods block the calling thread and return results directly.
 * getAddressesByNotesCoordinates is also static but wraps its Geocoder call in an Observable that
 * runs on a new thread and delivers on the main thread. The two deprecated instance methods start
 * their own thread and report back on the UI thread through the GeoLocationCallbacks of the
 * activity passed to the constructor. Every HTTP path reads the whole JSON body into a string and
 * parses it with Gson. The result is then mapped to LocationSearchItem instances numbered from 1,
 * or read for its geometry coordinates.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import ablack13.blackhole_core.utils.Logger;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import co.lorretia.core.utils.StringUtils;
import com.taldevo.nimbusnote.net.responsedata.GetLocationPlaceAPIResponseData;
import com.taldevo.nimbusnote.net.responsedata.LocationSearchResponseData;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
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
     * Appended to every Places request URL; the two static search methods replace it with *** in
     * the URL they log.
     */
    private static final String PLACES_API_KEY = "YOUR_PLACES_API_KEY";

    /**
     * Used only by the deprecated instance methods, to post their results back to the UI thread.
     */
    private Activity activity;
    private GeoLocationCallbacks geoLocationCallbacks;

    /**
     * Receiver for the deprecated asynchronous methods; calls made from this class arrive on the
     * UI thread via runOnUiThread.
     */
    public interface GeoLocationCallbacks {
        void onGetLocationByPlaceId(LocationSearchItem locationSearchItem, LatLng latLng);

        void onGetAddressesByNameSuccessful(List<LocationSearchItem> list);

        void onGetAddressByCoordinatesSuccessful(String address, String status);
    }

    public LocationReminderUtils(Activity activity) {
        this.activity = activity;
        // The callbacks are bound only when the activity implements GeoLocationCallbacks;
        // otherwise the field stays null.
        if (activity instanceof GeoLocationCallbacks) {
            geoLocationCallbacks = (GeoLocationCallbacks) activity;
        }
    }

    /**
     * Reverse-geocodes one coordinate pair into a single readable line. Observable.just(true) only
     * supplies a trigger item: the map step does the Geocoder work on the fresh thread from
     * subscribeOn, and observeOn hands the string to the main thread. Nothing runs until something
     * subscribes. A geocoder failure or a lookup with no match produces an empty string rather
     * than an error.
     */
    public static Observable<String> getAddressesByNotesCoordinates(final Context context, final double latitude, final double longitude) {
       return Observable.just(true)
                .subscribeOn(Schedulers.newThread())
                .map(new Function<Boolean, String>() {
                    @Override
                    public String apply(Boolean aBoolean) throws Exception {
                        Location location = new Location("");
                        location.setLatitude(latitude);
                        location.setLongitude(longitude);

                        Geocoder geocoder;
                        List<Address> addresses = null;
                        // The default locale makes place and country names come back in the
                        // device's language.
                        geocoder = new Geocoder(context, Locale.getDefault());

                        // Network or backend failures and out-of-range coordinates are only logged
                        // and leave addresses null, so the code below falls through to an empty
                        // string.
                        try {
                            addresses = geocoder.getFromLocation(
                                    location.getLatitude(),
                                    location.getLongitude(),
                                    1); // only the best match is needed
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                        StringBuilder addressText = new StringBuilder();
                        if (addresses != null) {
                            if (addresses.size() > 0) {
                                Address address = addresses.get(0);

                                // Joins address line, city and country, skipping empty parts and a city equal to the address line
                                String addressStr = address.getAddressLine(0);
                                String addressCity = address.getLocality();
                                String addressCountry = address.getCountryName();
                                if (StringUtils.isNotEmpty(addressStr)) {
                                    addressText.append(addressStr);
                                }

                                if (StringUtils.isNotEmpty(addressCity)) {
                                    // The city is dropped only when it equals the whole address
                                    // line; e.g. line "Paris", city "Paris", country "France"
                                    // gives "Paris, France".
                                    if (!addressCity.equals(addressStr)) {
                                        // A separator is added only when something precedes it, so
                                        // a missing address line with city "Lyon" and country
                                        // "France" yields "Lyon, France" with no leading comma.
                                        if (addressText.length() != 0) {
                                            addressText.append(", ");
                                        }
                                        addressText.append(addressCity);
                                    }
                                }

                                if (StringUtils.isNotEmpty(addressCountry)) {
                                    if (addressText.length() != 0) {
                                        addressText.append(", ");
                                    }
                                    addressText.append(addressCountry);
                                }
                            }
                        }
                        return addressText.toString();
                    }
                }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Runs an autocomplete search for the input on a new thread and delivers the list through
     * onGetAddressesByNameSuccessful on the UI thread. Unlike getPlacesByAddress, it sends no
     * location. A ZERO_RESULTS reply becomes a single item with id 0, offer "Not found", and an
     * empty description and place id. Any other non-OK status, or a failed request, delivers an
     * empty list.
     */
    @Deprecated
    public void getCoordinatesByAddress(final String input, final LatLng currentLocation) {
        new Thread(new Runnable() {
            public void run() {
                final ArrayList<LocationSearchItem> resultList = new ArrayList<>();
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    // URL-encoding keeps spaces and symbols from breaking the query string; e.g.
                    // "main st" is sent as main+st.
                    String s = "&input=" + URLEncoder.encode(input, "utf8");
                    URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=" + PLACES_API_KEY + s);
                    conn = (HttpURLConnection) url.openConnection();
                    InputStreamReader in = new InputStreamReader(conn.getInputStream(), Charset.defaultCharset());
                    int read;
                    // The body is read in 1024-char chunks until read returns -1. Only the read
                    // count is appended each time, so a short final chunk adds no stale characters
                    // from the previous pass.
                    char[] buff = new char[1024];
                    while ((read = in.read(buff)) != -1) {
                        jsonResults.append(buff, 0, read);
                    }


                } catch (MalformedURLException e) {
                    Log.e("ROck", "Error processing Places API URL", e);
                } catch (IOException e) {
                    Log.e("Rock", "Error connecting to Places API", e);
                } finally {
                    // conn is still null if building the URL or opening the connection failed,
                    // hence the check before disconnect.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                Logger.d("MyLOg", "json reult: " + jsonResults.toString());

                // A failed request leaves jsonResults empty and Gson then yields null, which both
                // branches below check before reading status.
                LocationSearchResponseData value = new Gson().fromJson(jsonResults.toString(), LocationSearchResponseData.class);
                if (value != null && value.status.indexOf("ZERO_RESULTS") != -1) {
                    resultList.add(new LocationSearchItem(0, "Not found", "", ""));
                    Logger.d("TAG", "offer: not found");
                } else if (value != null && value.status.equalsIgnoreCase("OK")) {
                    int id = 0;
                    // Ids run 1, 2, 3 in response order; the offer is the first term of each
                    // prediction and the description is the prediction's full description.
                    for (LocationSearchResponseData.Prediction prediction : value.predictions) {
                        final String offer = prediction.terms.get(0).value;
                        final String decription = prediction.description;
                        final String placeId = prediction.place_id;
                        id++;
                        resultList.add(new LocationSearchItem(id, offer, decription, placeId));
                    }
                }

                // The callback fires even when the list is empty, e.g. after a failed request.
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
     * Blocking autocomplete search that does network I/O on the calling thread, so it has to be
     * called off the main thread. It returns predictions as items numbered from 1. Any failure, or
     * a status other than OK (including ZERO_RESULTS), yields an empty list.
     */
    public static List<LocationSearchItem> getPlacesByAddress(final String input, double latitude, double longitude) {
        final List<LocationSearchItem> resultList = new ArrayList<>();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/autocomplete/json");
            sb.append("?key=" + PLACES_API_KEY);
            sb.append("&input=" + URLEncoder.encode(input, "utf8"));
            // A coordinate of exactly 0 on either axis counts as no location, so a point such as
            // latitude 0, longitude 30 is also sent without a location parameter.
            if (latitude != 0 && longitude != 0) {
                sb.append("&location=" + latitude + "," + longitude);
            }

            // The key is masked before the URL is logged; the request itself uses the unmasked
            // string.
            Logger.d("getPlacesByAddress", "url: " + sb.toString().replace(PLACES_API_KEY, "***"));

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

        LocationSearchResponseData value = new Gson().fromJson(jsonResults.toString(), LocationSearchResponseData.class);
        if (value != null) {
            // The status is compared ignoring case; ZERO_RESULTS or an error status leaves the
            // list empty.
            if (value.status.equalsIgnoreCase("OK")) {
                int id = 0;
                for (LocationSearchResponseData.Prediction prediction : value.predictions) {
                    final String offer = prediction.terms.get(0).value;
                    final String decription = prediction.description;
                    final String placeId = prediction.place_id;
                    id++;
                    resultList.add(new LocationSearchItem(id, offer, decription, placeId));
                }
            }
        }
        return resultList;
    }

    /**
     * Same flow as getPlacesByAddress but against nearbysearch, with the input sent as both
     * keyword and name; the places come from the response's results, each name as the offer and
     * its vicinity as the description. It is blocking and returns an empty list unless the status
     * is OK.
     */
    public static List<LocationSearchItem> getPlacesByNearbySearch(final String input, double latitude, double longitude) {
        final List<LocationSearchItem> resultList = new ArrayList<>();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            StringBuilder sb = new StringBuilder("https://maps.googleapis.com/maps/api/place/nearbysearch/json");
            sb.append("?key=" + PLACES_API_KEY);

            sb.append("&keyword=" + URLEncoder.encode(input, "utf8"));
            sb.append("&name=" + URLEncoder.encode(input, "utf8"));

            // rankby=distance is sent only together with location; as in getPlacesByAddress, a 0
            // on either axis omits both.
            if (latitude != 0 && longitude != 0) {
                sb.append("&location=" + latitude + "," + longitude);
                sb.append("&rankby=distance");
            }

            Logger.d("getPlacesByAddress", "url: " + sb.toString().replace(PLACES_API_KEY, "***"));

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

        LocationSearchResponseData value = new Gson().fromJson(jsonResults.toString(), LocationSearchResponseData.class);
        if (value != null) {
            if (value.status.equalsIgnoreCase("OK")) {
                int id = 0;
                for (LocationSearchResponseData.Result result : value.results) {
                    final String offer = result.name;
                    final String decription = result.vicinity;
                    final String placeId = result.place_id;
                    id++;
                    resultList.add(new LocationSearchItem(id, offer, decription, placeId));
                }
            }
        }
        return resultList;
    }

    /**
     * Fetches place details for the item's place id on a new thread and passes the item plus its
     * coordinates to onGetLocationByPlaceId on the UI thread. A null or empty place id, such as
     * that of the "Not found" item, returns at once without any callback.
     */
    @Deprecated
    public void getLocationByPlaceId(final LocationSearchItem locationSearchItem) {
        if (locationSearchItem.getPlaceId() == null || locationSearchItem.getPlaceId().equals("")) {
            return;
        }

        new Thread(new Runnable() {
            public void run() {
                final ArrayList<LocationSearchItem> resultList = new ArrayList<>();
                HttpURLConnection conn = null;
                StringBuilder jsonResults = new StringBuilder();
                try {
                    String s = "&placeid=" + URLEncoder.encode(locationSearchItem.getPlaceId(), "utf8");
                    URL url = new URL("https://maps.googleapis.com/maps/api/place/details/json?sensor=false&key=" + PLACES_API_KEY + s);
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

                Logger.d("MyLOg", "json getLocationByPlaceId: " + jsonResults.toString());

                final GetLocationPlaceAPIResponseData value = new Gson().fromJson(jsonResults.toString(), GetLocationPlaceAPIResponseData.class);
                // Returning here means a failed request or a response without a result produces no
                // callback at all.
                if (value == null || value.result == null) {
                    return;
                }

                // value is final so the runnable can capture it; the LatLng is built from it on
                // the UI thread just before the callback.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        double latitude = value.result.geometry.location.lat;
                        double longitude = value.result.geometry.location.lng;
                        LatLng latLng = new LatLng(latitude, longitude);
                        geoLocationCallbacks.onGetLocationByPlaceId(locationSearchItem, latLng);
                    }
                });
            }
        }).start();

    }

    /**
     * Blocking counterpart of getLocationByPlaceId that sends the same details request but returns
     * the coordinates directly. It returns null up front when the place id is null or the
     * description is empty. It also returns null when the request fails or the response has no
     * result.
     */
    public static LatLng getLatLngByPlaceId(LocationSearchItem locationSearchItem) {
        if (locationSearchItem.getPlaceId() == null || locationSearchItem.getDescription().equals("")) {
            return null;
        }

        List<LocationSearchItem> resultList = new ArrayList<>();
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String s = "&placeid=" + URLEncoder.encode(locationSearchItem.getPlaceId(), "utf8");
            URL url = new URL("https://maps.googleapis.com/maps/api/place/details/json?sensor=false&key=" + PLACES_API_KEY + s);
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

        Logger.d("MyLOg", "json getLocationByPlaceId: " + jsonResults.toString());

        GetLocationPlaceAPIResponseData value = new Gson().fromJson(jsonResults.toString(), GetLocationPlaceAPIResponseData.class);
        if (value == null || value.result == null) {
            return null;
        }
        double latitude = value.result.geometry.location.lat;
        double longitude = value.result.geometry.location.lng;
        LatLng  latLng = new LatLng(latitude, longitude);
        return latLng;
    }

    public interface Callback {
        void called(String str);
    }
}
