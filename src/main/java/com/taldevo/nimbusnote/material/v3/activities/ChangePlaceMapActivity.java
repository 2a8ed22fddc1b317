/*
 * Lets the user pick or change the map location of one note, received in the intent under "NOTE",
 * and writes the chosen point to the database. The Google map is set up asynchronously. Once it
 * loads, the note's own coordinates or a fresh device location give the first pin. After that,
 * long presses, the my-location button, search results and the places drawer each move that single
 * pin through addMarkerOnMap. The fields currentMarker and noteMap hold the pin and its
 * bottom-panel entry, and the toolbar's done icon saves currentMarker's position and finishes.
 * Search results and drawer refreshes arrive as EventBus events while the activity is registered.
 */
package com.taldevo.nimbusnote.material.v3.activities;

import android.app.Fragment;
import android.database.Cursor;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.location.LocationChangeStateListener;
import com.taldevo.nimbusnote.location.MyLocationByGS;
import com.taldevo.nimbusnote.material.v3.adapters.PlacesBottomPanelAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.PlacesListNavigationDrawerAdapter;
import com.taldevo.nimbusnote.material.v3.fragments.SearchPlaceFragment;
import com.taldevo.nimbusnote.material.v3.interfaces.IContentManager;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.AddPlacesLocationBySearchEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdatePlacesListNavDrawerEvent;
import co.lorretia.note.utils.reminders.LocationReminderUtils;
import com.taldevo.nimbusnote.material.v3.views.PlacesBottomPanelView;
import com.taldevo.nimbusnote.utils.comparators.NoteMapListItemSort91Comparator;
import com.taldevo.nimbusnote.utils.NoteMap;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;

public class ChangePlaceMapActivity extends NimbusActivity implements IContentManager {
	/**
	 * The note being edited; its global id keys every database read and write made here.
	 */
	private Note note;
	/**
	 * Bottom-panel entry for the pin, rebuilt with this note's id and title each time the pin is
	 * placed.
	 */
	private NoteMap noteMap;
	private Toolbar toolbar;
	private GoogleMap googleMap;
	private DrawerLayout drawerLayout;
	private View mFragmentContainerView;
	private UiSettings uiSettings;
	/**
	 * The single pin on the map; null means there is nothing to save when done is pressed.
	 */
	private Marker currentMarker;
	/**
	 * One options object reused for every pin, so each addMarker call overwrites its position.
	 */
	private MarkerOptions markerOptions;
	private MyLocationByGS myLocation;
	private PlacesBottomPanelView panelView;
	private EventBus eventBus;
	private SearchPlaceFragment searchPlaceFragment;
	/**
	 * Coordinates of all notes for the drawer, filtered to valid ranges and sorted; the drawer
	 * adapter wraps this same list object.
	 */
	private ArrayList<NoteMap> list;
	private PlacesListNavigationDrawerAdapter drawerAdapter;
	private ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_change_place_map_material);
		this.eventBus = App.getEventBus();
		// onResume registers too, and EventBus throws when an object is registered twice, so both
		// places check first.
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
		// The intent must carry extras with a Note under "NOTE"; a missing bundle or another type
		// fails here with an exception.
		this.note = (Note) this.getIntent().getExtras().get("NOTE"); 
		initUI();
	}
	
	/* #####################################################
	 *                 View regions
	 */
	private void initUI() {
		toolbar = findViewById(R.id.toolbar);
		panelView = findViewById(R.id.bottom_panel);
		// The map's listeners are attached once the map is ready (initMapFragment). If the map
		// fails to set up, no listener is attached.
		initToolbar();
		initMapFragment();
		initNavDrawer();
	}

	private void initMapFragment() {
		// Without Play services no map is created and no map listeners are attached, and
		// markerOptions stays null.
		int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getApplicationContext());
		if (status == ConnectionResult.SUCCESS) {
			markerOptions = new MarkerOptions();
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_dark_46px));
			Fragment mapFragment = getFragmentManager().findFragmentById(R.id.map);
			// The map can be null. The activity then shows a message and finishes, so later
			// code may assume a map.
			((MapFragment) mapFragment).getMapAsync(map -> { googleMap = map;
			if (googleMap == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.text_for_use_map_google_services_error), Toast.LENGTH_LONG).show();
				this.finish();
				return;
			}
			// Enabling the my-location layer needs location permission already granted; the call
			// throws SecurityException otherwise.
			googleMap.setMyLocationEnabled(true);
			uiSettings = googleMap.getUiSettings();
			uiSettings.setMyLocationButtonEnabled(true);
			uiSettings.setRotateGesturesEnabled(false);
			uiSettings.setZoomControlsEnabled(true);
			// Listeners are attached only here, after the map is known to be non-null.
			initListeners();
			});
		} else {
			GooglePlayServicesUtil.getErrorDialog(status, this, status);
		}
	}

	private void initToolbar() {
		this.toolbar.setNavigationIcon(R.drawable.ic_actionbar_donewhite);
		this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveNoteCoordinates();
			}
		});
		// Clearing first keeps menu items from doubling if the toolbar is set up again.
		this.toolbar.getMenu().clear();
		this.toolbar.inflateMenu(R.menu.menu_change_place_material);
		this.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem menuItem) {
				switch (menuItem.getItemId()) {
				case R.id.menu_search:
					showSearchFramgment();
					break;
				case R.id.menu_places_list:
					if (!isOpenDrawer()) {
						openDrawer();
					} else {
						closeDrawer();
					}
					break;
				}
				// Every menu click is reported as consumed, including ids not handled above.
				return true;
			}
		});
	}
	
	private void loadPlacesInDrawerList(){
		fillNotesPlacesListData();
		// The list is filled first because the same object later backs the drawer adapter when
		// UpdatePlacesListNavDrawerEvent arrives.
		LocationReminderUtils.getAddressesByNotesCoordinates(this, list);
	}
	
	private void fillNotesPlacesListData(){
		if(list==null){
			list=new ArrayList<NoteMap>();
		}
		// Clearing keeps a repeated load from duplicating entries.
		list.clear();
		DBOperation dbOperation=App.getDBOperation();
		ArrayList<NoteMap> tempNoteMaps=dbOperation.getAllNotesCoordinates();
		for(NoteMap noteMap:tempNoteMaps){
			// Keeps only in-range points, so a latitude of 91 or a longitude of -181 is dropped;
			// unlike hasNotePlaceCoordinates, zero passes here.
			if(noteMap.getLatLng().getLatitude() >= -90 && noteMap.getLatLng().getLatitude()
					<= 90 && noteMap.getLatLng().getLongitude() >= -180 && noteMap.getLatLng()
					.getLongitude() <= 180){
				list.add(noteMap);
			}
			
		}
		Collections.sort(list,new NoteMapListItemSort91Comparator());
	}
	
	private void initNavDrawer() {
		drawerLayout=this.findViewById(R.id.drawer_layout);
		mFragmentContainerView = findViewById(R.id.navigation_drawer);
		listView=findViewById(R.id.drawer_list_view);
	}
	
	private void closeDrawer() {
		// Closing is posted to the drawer's queue, so it runs after the current event has been
		// handled.
		drawerLayout.post(new Runnable() {
			@Override
			public void run() {
				drawerLayout.closeDrawer(mFragmentContainerView);
			}
		});
	}

	private void openDrawer() {
		drawerLayout.openDrawer(mFragmentContainerView);
	}
	
	private boolean isOpenDrawer() {
		return drawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	private void showSearchFramgment() {
		if (panelView.isActiveMarker())
			panelView.hide(false);
		searchPlaceFragment = SearchPlaceFragment.newInstance();
		// replace keeps at most one search fragment in the container; the field lets back press
		// and removeForegroundContent find it.
		getFragmentManager().beginTransaction()
				.replace(R.id.fl_search_container, searchPlaceFragment).commit();
	}

	private void initListeners() {
		if (googleMap != null) {
			googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
				@Override
				public void onMapLoaded() {
					// The first pin comes from the note's saved place, or otherwise from a
					// location request; the drawer list loads in both cases.
					if (hasNotePlaceCoordinates()) {
						loadNotesCoordinates();
					} else {
						getMyCurrentLocation();
					}
					loadPlacesInDrawerList();
				}
			});

			googleMap.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
						@Override
						public boolean onMyLocationButtonClick() {
							Log.d("MyLOg","loacation is availb;e = "+googleMap.isMyLocationEnabled());
							Location currentLocation = googleMap.getMyLocation();
							if (currentLocation != null) {
								showChangePinToCurrentLOcationDialog(currentLocation);
							} else {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.text_location_is_not_available_now_change_place_map_activity),
										Toast.LENGTH_LONG).show();
							}
							// Returning true consumes the click, so the map does not move on its
							// own; the pin moves only if the dialog is confirmed.
							return true;
						}
			});

			googleMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
				@Override
				public void onMapLongClick(LatLng location) {
					// A long press moves the pin without animating, since the user is already
					// looking at that spot.
					ChangePlaceMapActivity.this.addMarkerOnMap(location.latitude,location.longitude, false);
				}
			});
			
			googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
						@Override
						public void onCameraChange(CameraPosition cameraPosition) {
							// Reached after a marker click: the default marker handling moves the
							// camera, this fires, and the panel opens for the active pin.
							if (panelView.isActiveMarker()) {
								showBottomSheet();
							}
						}
			});
			
			googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
				@Override
				public boolean onMarkerClick(Marker marker) {
					// Resets the previously active pin's icon, so only one pin shows the active
					// icon.
					if (currentMarker != null) {
						currentMarker
								.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_dark_46px));
					}
					marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_active_dark_46px));
					currentMarker = marker;
					panelView.setIsActiveMarker(true);
					// Returning false lets the map's default marker handling run, which moves the
					// camera and so triggers the camera listener above.
					return false;
				}
			});

			panelView.setOnDismissListener(new PlacesBottomPanelView.OnDismissListener() {

				@Override
				public void onHidden() {
					// Dismissing the panel only restores the inactive icon; currentMarker stays
					// set and can still be saved.
					if (currentMarker != null) {
						currentMarker.setIcon(BitmapDescriptorFactory
								.fromResource(R.drawable.ic_place_dark_46px));
					}
				}
			});
		}
	}
	
	private void showBottomSheet() {
		if (currentMarker != null) {
			// This local list shadows the field and holds just one entry, the noteMap of this
			// note's pin.
			ArrayList<NoteMap> list = new ArrayList<NoteMap>();
			list.add(noteMap);
			panelView.show(new PlacesBottomPanelAdapter(
					ChangePlaceMapActivity.this, list,
					placesItemClickListener));
		}
	}

	private boolean hasNotePlaceCoordinates() {
		double latitude = note.getLatitude();
		double longitude = note.getLongitude();
		// A zero on either axis counts as no place: (0, 30.5) or (48.1, 200) both give false, so
		// the current location is requested instead.
		return latitude != 0 && latitude >= -90 && latitude <= 90
				&& longitude != 0 && longitude >= -180 && longitude <= 180;
	}
	
	private void loadNotesCoordinates() {
		double latitude = note.getLatitude();
		double longitude = note.getLongitude();
		this.noteMap = new NoteMap(note.getGlobalId(),note.getTitle(),note.getDate_updated(),new com.taldevo.nimbusnote.utils.LatLng(latitude, longitude), null);
		currentMarker = googleMap.addMarker(markerOptions.icon(
				BitmapDescriptorFactory.fromResource(R.drawable.ic_place_dark_46px)).position(new com.google.android.gms.maps.model.LatLng(latitude, longitude)));
		// Zooms to level 12 over the pin through moveCameraToMarker.
		moveCameraToMarker();
	}
	
	private void moveCameraToMarker(){
		panelView.hide(false);
		// noteMap is null only before any pin exists, in which case the camera stays put.
		if (noteMap != null) {
			com.google.android.gms.maps.model.LatLng location = new com.google.android.gms.maps.model.LatLng(
					noteMap.getLatLng().getLatitude(), noteMap.getLatLng()
					.getLongitude());
			googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(location, 12));
		}

	}

	private void getMyCurrentLocation() {
		// A new locator is made per call; its result arrives through the listener, and a null
		// location shows a toast instead of a pin.
		myLocation = new MyLocationByGS(this);
		myLocation.setLocationChangeStateListener(new LocationChangeStateListener() {	
			@Override
			public Location onCurrentLocationChanged(Location location) {
				if (location != null) {
					ChangePlaceMapActivity.this.addMarkerOnMap(location.getLatitude(),location.getLongitude(), true);
				}else{
					Toast.makeText(
							ChangePlaceMapActivity.this,
							getString(R.string.text_current_location_is_not_found_change_place_map_activity),
							Toast.LENGTH_LONG).show();
				}	
				return null;
			}
		});
		myLocation.makeGetLocationRequest();
	}
	
	private void addMarkerOnMap(double lat, double lng, boolean animateCamera){
			// Clearing removes every marker, so the map never holds more than one pin, and noteMap
			// is rebuilt for the new point.
			googleMap.clear();
			currentMarker = googleMap.addMarker(markerOptions.position(new com.google.android.gms.maps.model.LatLng(lat, lng)));
			noteMap = new NoteMap(note.getGlobalId(), note.getTitle(),
					note.getDate_updated(),new com.taldevo.nimbusnote.utils.LatLng(lat, lng), null);
			// Callers passing true are current location, dialog confirmation, search results and
			// drawer picks, where the point may be off screen.
			if(animateCamera)ChangePlaceMapActivity.this.moveCameraToMarker();
	}
	
	private void saveNoteCoordinates(){
		// With no pin, or after the pin was deleted, nothing is saved but the activity still
		// finishes; otherwise the pin's exact position is stored, e.g. a long press at (50.45,
		// 30.52) saves that pair.
		if(currentMarker != null){
			DBOperation dbOperation=App.getDBOperation();
			com.google.android.gms.maps.model.LatLng markerCoordinate=currentMarker.getPosition();
			dbOperation.saveCoordinates(note.getGlobalId(), markerCoordinate);
		}
		finish();
	}
	
	private void previewNote(NoteMap noteMap){
		DBOperation dbOperation=App.getDBOperation();
		Cursor cursor = dbOperation.getNoteCursor(noteMap.getNoteGlobalId());
		// The note opens only if the cursor has a first row.
		if (cursor != null && cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				Note note = Note.fromCursor(cursor);
				NoteOperator.preview(this,note);
			}
		}
		// The cursor is closed on every path where it is non-null.
		if (cursor != null && !cursor.isClosed()) cursor.close();
	}
	
	private void removeCoordinates(){
		DBOperation dbOperation=App.getDBOperation();
		// Deletes by this activity's note id, whatever entry was clicked in the panel.
		dbOperation.deleteCoordinates(note.getGlobalId());
	}
	
	private void showChangePinToCurrentLOcationDialog(final Location location){
		// The dialog follows the app's dark or light theme.
		Theme theme = ThemeUtils.isDarkTheme()? Theme.DARK : Theme.LIGHT;
		
		new MaterialDialog.Builder(this).theme(theme)
		.title(getString(R.string.text_move_pin_to_ypur_current_location_change_place_map_activity))
		.positiveText(R.string.text_ok_change_tags_activity)
		.negativeText(R.string.text_cancel).positiveColorRes(R.color.primary)
		.negativeColorRes(R.color.primary).callback(new MaterialDialog.ButtonCallback() {

		@Override
		public void onPositive(MaterialDialog dialog) {
			// Confirming moves the pin to the device's location and animates there; cancelling
			// leaves the pin unchanged.
			addMarkerOnMap(location.getLatitude(), location.getLongitude(), true);
		super.onPositive(dialog);
		}

		@Override
		public void onNegative(MaterialDialog dialog) {
		super.onNegative(dialog);
		}
		}).show();
	}
	
	/* ################## END ###########################
	 *            View regions end
	 */
	/* #####################################################
	 *                 Listeners regions
	 */
	
	private PlacesBottomPanelAdapter.OnPlacesItemClickListener placesItemClickListener = new PlacesBottomPanelAdapter.OnPlacesItemClickListener() {

		@Override
		public void onItemClicked(NoteMap noteMap) {
			previewNote(noteMap);
		}

		@Override
		public void onDeleteClicked(NoteMap noteMap) {
			// Removes the stored place, then clears the pin and the map, so a later done press
			// saves nothing back.
			panelView.hide(true);
			removeCoordinates();
			currentMarker = null;
			googleMap.clear();
		}
	};
	
	private PlacesListNavigationDrawerAdapter.OnPlaceListNavDrawerClickListener onPlaceListNavDrawerClickListener = new PlacesListNavigationDrawerAdapter.OnPlaceListNavDrawerClickListener() {
		
		@Override
		public void onItemCLick(final NoteMap noteMap) {
			// Work is posted so the list view finishes handling the click before the drawer closes
			// and the pin moves.
			listView.post(new Runnable() {
				@Override
				public void run() {
					closeDrawer();
					ChangePlaceMapActivity.this.noteMap=noteMap;
					addMarkerOnMap(noteMap.getLatLng().getLatitude(), noteMap.getLatLng().getLongitude(), true);
				}
			});
		}
	};
	
	/* ################## END ###########################
	 *            Listeners regions end
	 */
	/* #####################################################
	 *                 Other regions
	 */

	@Override
	public void setMainContent(Fragment f) {
	}

	@Override
	public void setForegroundContent(Fragment f) {
	}

	/**
	 * Only removal does anything here; both setters above leave the screen unchanged.
	 */
	@Override
	public void removeForegroundContent(Fragment f) {
		getFragmentManager().beginTransaction().remove(f).commit();
		// Clearing the reference lets the next back press move on to the panel or to leaving.
		if (f == searchPlaceFragment) searchPlaceFragment = null;
	}

	@Override
	public void onBackPressed() {
		// Back first closes search, then an open pin panel, and only then leaves the activity.
		if(searchPlaceFragment != null){
			removeForegroundContent(searchPlaceFragment);
		}else if (panelView.isActiveMarker()) {
			panelView.hide(true);
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if (!eventBus.isRegistered(this)) {
			eventBus.register(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Events posted while the activity is stopped are not delivered, until onResume registers
		// it again.
		if (eventBus.isRegistered(this)) {
			eventBus.unregister(this);
		}
	}

	public void onEvent(final AddPlacesLocationBySearchEvent event) {
		// EventBus delivers onEvent on the posting thread, so map work is moved onto the UI
		// thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				addMarkerOnMap(event.getLatitude(), event.getLongitude(), true);
			}
		});
	}
	
	public void onEvent(final UpdatePlacesListNavDrawerEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new adapter is built each time over the list filled by loadPlacesInDrawerList;
				// picking an entry moves this note's pin to that place.
				drawerAdapter = new PlacesListNavigationDrawerAdapter(ChangePlaceMapActivity.this, list);
				drawerAdapter.setClickListener(onPlaceListNavDrawerClickListener);
				listView.setAdapter(drawerAdapter);
			}
		});
	}

	@Override
	protected boolean isTranslucentActivity() {
		return false;
	}
}
/* ################## END ###########################
 *            Other regions end
 */
