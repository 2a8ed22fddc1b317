/*
 * Lets the user pick, change or delete a place-based reminder for one note on a Google map, then
 * saves the choice to the local database and returns RESULT_OK to the caller. The note comes from
 * the intent, and its stored reminder, if any, decides where the first pin goes. Each way of
 * choosing a place ends in the same chain: addMarkerOnMap resolves the address when needed,
 * addMarkerOnMapB stores the place in the noteMap field, and moveCameraToMarker updates the
 * camera, toolbar and address text. Long press, the my-location button, search results and drawer
 * items all use this chain. The done button saves from noteMap, and the delete item removes the
 * reminder. EventBus events bring in search results and tell the activity that the drawer list is
 * ready.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.app.Fragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.beans.Reminder;
import com.taldevo.nimbusnote.core.NimbusActivity;
import co.lorretia.note.db.DBHelper;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.location.LocationChangeStateListener;
import com.taldevo.nimbusnote.location.MyLocationByGS;
import com.taldevo.nimbusnote.material.v3.adapters.PlacesListNavigationDrawerAdapter;
import com.taldevo.nimbusnote.material.v3.fragments.SearchPlaceFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.AddPlacesLocationBySearchEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdatePlacesListNavDrawerEvent;
import co.lorretia.note.utils.reminders.LocationReminderUtils;
import co.lorretia.note.utils.GeoUtils;
import com.taldevo.nimbusnote.utils.comparators.NoteMapListItemSort91Comparator;
import com.taldevo.nimbusnote.utils.NoteMap;
import com.taldevo.nimbusnote.synchronization.SyncLog;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements IContentManager so that SearchPlaceFragment can ask the activity to remove it; the
 * other two content methods do nothing.
 */
public class PlaceReminderActivity extends NimbusActivity implements
        IContentManager{

    private DrawerLayout drawerLayout;
    private View mFragmentContainerView;
    private Toolbar toolbar;
    private Note note;
    private Reminder reminder;
    private SearchPlaceFragment searchPlaceFragment;
    private PlacesListNavigationDrawerAdapter drawerAdapter;
    private ArrayList<NoteMap> list;
    private ListView listView;
    /**
     * The place currently pinned, with its coordinates and address; saveReminder writes exactly
     * this value, and moveCameraToMarker reads it rather than its caller's argument.
     */
    private NoteMap noteMap;
    private String noteGlobalId;
    private GoogleMap googleMap;
    private UiSettings uiSettings;
    /**
     * Null means no pin is on the map; this decides whether the delete item is visible and whether
     * the done button saves or cancels.
     */
    private Marker currentMarker;
    /**
     * Shared marker template: each new pin overwrites its position and then reuses the same icon.
     */
    private MarkerOptions markerOptions;
    private MyLocationByGS myLocation;
    private TextView tvTextAddress;
    private EventBus  eventBus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_reminder_material);
        MapsInitializer.initialize(getApplicationContext());

        // The default result is cancelled, so leaving by back, a failed setup or an early finish
        // reports no change; only saveReminder and deleteReminder switch it to RESULT_OK.
        setResult(RESULT_CANCELED);
        // When the intent has no usable note, getDataFromIntent has already called finish, so no
        // UI or bus setup happens.
        if(getDataFromIntent(getIntent())){
            eventBus = App.getEventBus();
            if(!eventBus.isRegistered(this)){
                eventBus.register(this);
            }
            list = new ArrayList<>();


            initUI();
            // Only a warning: the user can ignore the dialog and still place pins by hand or by
            // search.
            if(!isLocationServiceAvailable()){
                showLocationUnavailableDialog();
            }

        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers because onStop unregisters, so search and drawer events reach the activity
        // again after it returns to the foreground.
        if(!eventBus.isRegistered(this)){
            eventBus.register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(eventBus.isRegistered(this)){
            eventBus.unregister(this);
        }
    }

    /**
     * Reads the serialized "NOTE" extra and loads any existing reminder whose parent is that
     * note's global id, opening the database connection first if needed. It returns true only when
     * the note has a global id. Otherwise it finishes the activity, and onCreate then skips all
     * setup.
     */
    private boolean getDataFromIntent(Intent intent){
        boolean isOk = false;
        if(intent != null && intent.getExtras() != null){
            note = (Note) intent.getSerializableExtra("NOTE");
            noteGlobalId = note.getGlobalId();
            DBOperation dbOperation = App.getDBOperation();
            if(!dbOperation.isOpenDBConnection()){
                dbOperation.openDBConnection();
            }
            // A null reminder is kept on purpose: onMapLoaded then centres on the device location
            // instead of a stored place.
            reminder = dbOperation.getReminderByParentGlobalId(note.getGlobalId());
            if(reminder != null){

            }
            if(noteGlobalId != null){
                isOk = true;
            }else{
                isOk = false;
            }
        }
        if(!isOk){
            finish();
        }
        return isOk;
    }

    /**
     * Toolbar grows to 112dp once a pin and its address are shown; the dp value is converted to
     * device pixels.
     */
    private void makeToolbarLarge(){
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = DeviceUtils.getRealPixelsFromDp(this,
                112);
        toolbar.setLayoutParams(params);
    }
    /**
     * Standard 56dp height, used while no place has been chosen yet.
     */
    private void makeToolbarSmall(){
        ViewGroup.LayoutParams params = toolbar.getLayoutParams();
        params.height = DeviceUtils.getRealPixelsFromDp(this,
                56);
        toolbar.setLayoutParams(params);
    }

    /**
     * Setup that touches the map waits for getMapAsync, because googleMap is null until then.
     * Inside the callback the order matters: initMapFragment builds markerOptions before any
     * listener can add a marker, and initNavDrawer finds the drawer views before the map-loaded
     * callback fills the list.
     */
    private void initUI() {
        tvTextAddress = findViewById(R.id.tv_text_address);
        toolbar = findViewById(R.id.toolbar);
        Fragment mapFragment = getFragmentManager().findFragmentById(R.id.map);
        ((MapFragment) mapFragment).getMapAsync(map -> { googleMap = map;
        initMapFragment();
        initNavDrawer();
        initListeners();
        initToolbar();
        makeToolbarSmall();
        });
    }

    /**
     * The navigation icon acts as a done button and saves the reminder instead of going back.
     */
    private void initToolbar() {
        toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveReminder();
            }
        });

        initDefaultToolbarMenu();
    }

    /**
     * The delete item is shown only while a pin exists; this runs after each camera move to a new
     * marker.
     */
    private void invalidateToolbarMenu(){
        MenuItem itemDelete = toolbar.getMenu().findItem(R.id.menu_delete);
        if(currentMarker != null){
            itemDelete.setVisible(true);
        }else{
            itemDelete.setVisible(false);
        }
    }
    private void initDefaultToolbarMenu() {
        // The menu is cleared before it is inflated, so calling this more than once does not add
        // the items twice.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(R.menu.menu_place_reminder);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()){
                    case R.id.menu_search:
                        //open search
                        showSearchFramgment();
                        break;
                    case R.id.menu_delete:
                        //delete
                        deleteReminder();
                        break;
                    case R.id.menu_places_list:
                        // The places-list item toggles the drawer between open and closed.
                        if(!isOpenDrawer()){
                            openDrawer();
                        }else{
                            closeDrawer();
                        }

                        break;
                    default:
                        break;
                }


                // Returning true marks every item click as handled, including unknown ids.
                return true;
            }
        });
        MenuItem itemDelete = toolbar.getMenu().findItem(R.id.menu_delete);
        if(currentMarker != null){
            itemDelete.setVisible(true);
        }else{
            itemDelete.setVisible(false);
        }
    }

    public void closeDrawer(){
        // The close is posted to the drawer's message queue, so it runs after the current click or
        // layout pass has finished.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(mFragmentContainerView);
            }
        });
    }

    public void openDrawer(){
        drawerLayout.openDrawer(mFragmentContainerView);
    }

    public boolean isOpenDrawer(){
        return drawerLayout.isDrawerOpen(mFragmentContainerView);
    }


    /**
     * The new fragment replaces any search already in the container. The field is kept so that
     * back press and removeForegroundContent can tell when a search is open.
     */
    private void showSearchFramgment() {
        searchPlaceFragment = SearchPlaceFragment.newInstance();
        getFragmentManager().beginTransaction()
                .replace(R.id.fl_search_container, searchPlaceFragment)
                .commit();
    }


    private void initNavDrawer() {
        drawerLayout = findViewById(R.id.drawer_layout);
        mFragmentContainerView = findViewById(R.id.navigation_drawer);
        listView = findViewById(R.id.drawer_list_view);
    }



    /**
     * Map setup runs only when GeoUtils reports Play Services. Any exception on the way, including
     * the explicit one for a missing map, shows a toast and closes the activity.
     */
    private void initMapFragment() {
        try{

            if(GeoUtils.isGooglePlayServicesAvailable(getApplicationContext())){
                markerOptions = new MarkerOptions();
                markerOptions.icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.ic_place_active_dark_46px));
                //google map: the one initUI got from the map fragment
                //enable location mode
                googleMap.setMyLocationEnabled(true);
                //if google map not available - throw exception
                if(googleMap == null){
                    throw  new Exception();
                }
                //get ui settings of googleMap
                uiSettings = googleMap.getUiSettings();
                //turn on extended "my location" button
                uiSettings.setMyLocationButtonEnabled(true);
                //disable rotate gestures
                uiSettings.setRotateGesturesEnabled(false);
                //enable zoom controls
                uiSettings.setZoomControlsEnabled(true);
            }

        }catch(Exception e){
            Toast.makeText(getApplicationContext(),
                    getString(R.string.text_for_use_map_google_services_error),
                    Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Wires the three map interactions. Once the map has loaded, the first pin comes from the
     * stored reminder or, without one, from the device location, and then the drawer list is
     * filled. A long press pins the pressed point without animation.
     */
    private void initListeners(){
        googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                if(reminder != null){
                    loadReminderPlaceCoordinates();
                }else{
                    getMyCurrentLocation();
                }
                loadPlacesInDrawerList();
            }
        });

        googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

            @Override
            public void onMapLongClick(LatLng latLng) {
                addMarkerOnMap(latLng.latitude, latLng.longitude, false);
            }
        });
        googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
            @Override
            public boolean onMyLocationButtonClick() {
                // Returning true consumes the click. Returning false, when a location is known,
                // also lets the map run its default centring behind the dialog.
                boolean isClickCathing = true;
                Location location = googleMap.getMyLocation();
                if(location != null){
                    isClickCathing = false;
                    showChangePinToCurrentLocationDialog(location);

                }else{
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.text_location_is_not_available_now_change_place_map_activity),
                            Toast.LENGTH_LONG).show();
                }
                return isClickCathing;
            }
        });
    }

    /**
     * The dialog follows the app's light or dark theme. Only the positive button moves the pin,
     * with animation; cancel just closes.
     */
    private void showChangePinToCurrentLocationDialog(final Location location) {

        Theme currentTheme = Theme.LIGHT;
        if(ThemeUtils.isDarkTheme()){
            currentTheme = Theme.DARK;
        }

        new MaterialDialog.Builder(this)
                .theme(currentTheme)
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .positiveText(getString(R.string.text_yes))
                .negativeText(getString(R.string.text_cancel))
                .title(getString(R.string.text_move_pin_to_ypur_current_location_change_place_map_activity))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        addMarkerOnMap(location.getLatitude(), location.getLongitude(), true);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();
    }

    /**
     * The reminder stores its coordinates as strings, so they are parsed here. The noteMap built
     * with the stored label is replaced when addMarkerOnMap finishes its address lookup, because
     * the three-argument overload always passes a null address.
     */
    private void loadReminderPlaceCoordinates(){
        double lat = Double.parseDouble(reminder.lat);
        double lng = Double.parseDouble(reminder.lng);

        this.noteMap = new NoteMap(note.getGlobalId(), note.getTitle(), note.getDate_updated(), new com.taldevo.nimbusnote.utils.LatLng(lat,lng), null, reminder.label);

        addMarkerOnMap(lat, lng, true);



    }
    /**
     * After the list is filled, the utility resolves addresses for the listed coordinates. The
     * drawer adapter is attached only when an UpdatePlacesListNavDrawerEvent arrives.
     */
    private void loadPlacesInDrawerList(){
        fillNotesPlacesListData();
        LocationReminderUtils.getAddressesByNotesCoordinates(this, list);
    }

    /**
     * Keeps only coordinates inside the valid ranges, with the bounds included. For example,
     * latitude 91 is dropped, while latitude -90 with longitude 180 is kept. The kept items are
     * then sorted with the comparator.
     */
    private void fillNotesPlacesListData(){
        list.clear();
        DBOperation dbOperation = App.getDBOperation();
        ArrayList<NoteMap> tempNoteMaps = dbOperation.getAllNotesCoordinates();
        for(NoteMap noteMap: tempNoteMaps){
            if(noteMap.getLatLng().getLatitude()>=-90 && noteMap.getLatLng().getLatitude()<=90
                    && noteMap.getLatLng().getLongitude()>=-180 && noteMap.getLatLng().getLongitude()<=180){
                list.add(noteMap);
            }
        }
        Collections.sort(list, new NoteMapListItemSort91Comparator());
    }

    /**
     * With no pin, the activity closes as cancelled. Otherwise the reminder row is built from
     * noteMap and keyed by this activity's note id, even when the pin came from another note's
     * place in the drawer. The result is set to OK only after updateReminder returns.
     */
    private void saveReminder(){
        if(currentMarker == null){
            setResult(RESULT_CANCELED);
            finish();
        }else{
            String address = noteMap.getAddress();
            // A missing or empty address is saved as the localized unknown-place text, so the
            // label is never blank.
            if(address == null || address.equals("".trim())){
                address = getString(R.string.text_unknown_place);
            }
            DBOperation dbOperation = App.getDBOperation();
            ContentValues reminderCV = new ContentValues();
            reminderCV.put(DBHelper.REMINDER_PARENT_ID, noteGlobalId);
            reminderCV.put(DBHelper.REMINDER_LABEL, address);
            reminderCV.put(DBHelper.REMINDER_DATE, "");
            reminderCV.put(DBHelper.REMINDER_LAT, noteMap.getLatLng().getLatitude());
            reminderCV.put(DBHelper.REMINDER_LNG, noteMap.getLatLng().getLongitude());
            reminderCV.put(DBHelper.REMINDER_PRIORITY, 2);
            reminderCV.put(DBHelper.REMINDER_REPEAT, 0);
            reminderCV.put(DBHelper.REMINDER_UNIQUE_USER_NAME, Account.UNIQUE_USER_NAME);
            if(!dbOperation.isOpenDBConnection()){
                dbOperation.openDBConnection();
            }

            dbOperation.updateReminder(reminderCV, true, SyncLog.WRITE_FALSE);
            setResult(RESULT_OK);
            finish();
        }

    }

    /**
     * Removes the reminder and then sets the note's reminder flag to "false". The two writes use
     * different SyncLog modes. The map is then cleared, and the activity finishes with RESULT_OK
     * so the caller reloads.
     */
    private void deleteReminder(){


        DBOperation dbOperation = App.getDBOperation();
        if(!dbOperation.isOpenDBConnection()){
            dbOperation.openDBConnection();
        }
        dbOperation.deleteReminder(noteGlobalId, SyncLog.WRITE_TRUE);
        //update note
        ContentValues noteCV = new ContentValues();
        noteCV.put("global_id", noteGlobalId);
        noteCV.put("reminder", "false");
        if(!dbOperation.isOpenDBConnection()){
            dbOperation.openDBConnection();
        }
        dbOperation.updateNote(noteCV, SyncLog.WRITE_FALSE);
        googleMap.clear();
        currentMarker = null;
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Left empty: this activity has no main content area to swap.
     */
    @Override
    public void setMainContent(Fragment fragment) {

    }

    /**
     * Left empty: the search fragment is added through showSearchFramgment instead.
     */
    @Override
    public void setForegroundContent(Fragment fragment) {

    }

    @Override
    public void removeForegroundContent(Fragment fragment) {
        // Clearing the field after removal lets the next back press fall through to the default
        // behaviour instead of targeting a fragment that is already gone.
        getFragmentManager().beginTransaction().remove(fragment).commit();
        if (fragment == searchPlaceFragment) searchPlaceFragment = null;
    }


    @Override
    public void onBackPressed() {
        // Back first closes an open search and only leaves the activity when no search is shown.
        if(searchPlaceFragment != null){
            removeForegroundContent(searchPlaceFragment);
            searchPlaceFragment = null;
        }else{
            super.onBackPressed();
        }
    }

    /**
     * The event may arrive off the main thread, so the adapter is built on the UI thread. A new
     * adapter wraps the shared list each time the event fires.
     */
    public void onEvent(UpdatePlacesListNavDrawerEvent event){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerAdapter = new PlacesListNavigationDrawerAdapter(PlaceReminderActivity.this, list);
                drawerAdapter.setClickListener(onPlaceListNavDrawerClickListener);
                listView.setAdapter(drawerAdapter);
            }
        });
    }

    /**
     * Clicking a drawer item pins that stored place. Its NoteMap already holds an address, so no
     * lookup is done. The field is set before addMarkerOnMap because moveCameraToMarker reads the
     * field.
     */
    private PlacesListNavigationDrawerAdapter.OnPlaceListNavDrawerClickListener onPlaceListNavDrawerClickListener =
            new PlacesListNavigationDrawerAdapter.OnPlaceListNavDrawerClickListener() {
                @Override
                public void onItemCLick(final NoteMap noteMap) {
                    listView.post(new Runnable() {
                        @Override
                        public void run() {
                            closeDrawer();
                            PlaceReminderActivity.this.noteMap = noteMap;
                            addMarkerOnMap(noteMap, true);
                        }
                    });
                }
            };


    /**
     * Clearing the map first keeps at most one marker on screen. Camera and toolbar updates use
     * the noteMap field, which each caller sets beforehand.
     */
    private void addMarkerOnMap(NoteMap noteMap, boolean animate){
        // 1. clear google map
        googleMap.clear();
        // 2. add new marker by location
        com.taldevo.nimbusnote.utils.LatLng latLng = noteMap.getLatLng();
        currentMarker = googleMap.addMarker(markerOptions.position(new LatLng(latLng.getLatitude(),
                latLng.getLongitude())));
        //3. move camera in center of marker
        moveCameraToMarker(animate);
    }

    private void moveCameraToMarker(boolean animate){
        if(noteMap != null){
            com.taldevo.nimbusnote.utils.LatLng latlng = noteMap.getLatLng();

            LatLng ll = new LatLng(latlng.getLatitude(), latlng.getLongitude());
            if(animate){
                // Zooms to level 12. The toolbar and address update waits for the animation to
                // finish; if it is cancelled, for example by a user gesture, they keep their
                // previous state.
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(ll, 12.0F), new GoogleMap.CancelableCallback() {
                    @Override
                    public void onFinish() {
                        invalidateToolbarMenu();
                        PlaceReminderActivity.this.makeToolbarLarge();
                        tvTextAddress.setText(noteMap.getAddress());
                    }

                    @Override
                    public void onCancel() {

                    }
                });
            }else{
                invalidateToolbarMenu();
                makeToolbarLarge();
                tvTextAddress.setText(noteMap.getAddress());
            }

        }
    }

    /**
     * Search results already carry an address, so the reverse lookup is skipped.
     */
    public void onEvent(AddPlacesLocationBySearchEvent event){
        addMarkerOnMap(event.getLatitude(), event.getLongitude(), true, event.getAddress());
    }


    /**
     * Passes a null address, which forces a reverse lookup from the coordinates.
     */
    private void addMarkerOnMap(double latitude, double longitude, boolean animate){
        addMarkerOnMap(latitude, longitude, animate, null);
    }

    // Without a known address, resolves it from the coordinates before placing the marker
    private void addMarkerOnMap(final double lat, final double lng, final boolean animate, final String address) {
        // The lookup answers through a callback. The known-address path posts to the UI thread
        // because it can be reached from an EventBus delivery.
        if(address == null){
            LocationReminderUtils.getAddressByCoordinates(this, lat, lng, new LocationReminderUtils.Callback() {
                @Override
                public void called(String address) {
                    addMarkerOnMapB(address, lat, lng, animate);
                }
            });
        }else{
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    addMarkerOnMapB(address, lat, lng, animate);
                }
            });
        }

    }

    /**
     * Builds a fresh NoteMap from this note's id, title and update date with the new coordinates
     * and address. The marker and camera logic then work from that field.
     */
    private void addMarkerOnMapB(String address, double lat, double lng, boolean animate){

        //1. create note map
        noteMap = new NoteMap(note.getGlobalId(),
                note.getTitle(), note.getDate_updated(),
                new com.taldevo.nimbusnote.utils.LatLng(lat,lng), null, address);
        //2. add marker to map
        addMarkerOnMap(noteMap, animate);
    }


    /**
     * Asks MyLocationByGS for one fix. A null location shows a toast and leaves the map without a
     * pin; the listener always returns null.
     */
    private void getMyCurrentLocation(){
        myLocation = new MyLocationByGS(this);
        myLocation.setLocationChangeStateListener(new LocationChangeStateListener() {
            @Override
            public Location onCurrentLocationChanged(Location currentLocation) {
                Location res = null;
                if(currentLocation != null){
                    //1. updateUI
                    addMarkerOnMap(currentLocation.getLatitude(), currentLocation.getLongitude(), true);
                }else{
                    Toast.makeText(PlaceReminderActivity.this, getString(R.string.text_current_location_is_not_found_change_place_map_activity), Toast.LENGTH_LONG).show();
                }

                return res;
            }
        });
        myLocation.makeGetLocationRequest();
    }

    /**
     * The positive button opens the system location settings; the negative button only closes the
     * dialog.
     */
    private void showLocationUnavailableDialog(){
        new MaterialDialog.Builder(this)
                .title(getString(R.string.text_turn_om_location_mode))
                .content(R.string.text_you_need_turn_on_location_services_for_useplacereminders)
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .positiveText(getString(R.string.text_action_bar_label_settings_activity))
                .negativeText(R.string.text_ignore)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .show();
    }


    /**
     * Only the GPS provider is checked, so a device with network location alone still gets the
     * dialog.
     */
    private boolean isLocationServiceAvailable() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean isLocationServiceAvailable = false;
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            isLocationServiceAvailable = true;
        }
        return isLocationServiceAvailable;
    }

    /**
     * Returns false, so this activity is treated as non-translucent.
     */
    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }
}
