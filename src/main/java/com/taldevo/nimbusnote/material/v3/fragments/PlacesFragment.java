/*
 * Shows every note that has valid stored coordinates as a marker on a Google map, with one marker
 * for each distinct coordinate pair rounded to two decimals. The map arrives through getMapAsync,
 * and the map listeners are set up in that callback; markers, the first camera move and the
 * address lookup wait for the map-loaded callback. Tapping a marker highlights it, and the camera
 * change that follows opens the bottom panel with the notes under that marker, where a note can be
 * previewed or its coordinates deleted. The navigation drawer lists places and recentres the
 * camera on a tapped entry; its adapter is rebuilt whenever an UpdatePlacesListNavDrawerEvent
 * arrives. The event bus is registered in onCreate and onResume and unregistered in onStop.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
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
import com.taldevo.nimbusnote.db.DBOperation;
import com.taldevo.nimbusnote.material.v3.adapters.PlacesBottomPanelAdapter;
import com.taldevo.nimbusnote.material.v3.adapters.PlacesListNavigationDrawerAdapter;
import com.taldevo.nimbusnote.material.v3.interfaces.IFragmentIndex;
import com.taldevo.nimbusnote.material.v3.interfaces.IToolbarSupport;
import com.taldevo.nimbusnote.material.v3.interfaces.OnBackPressedImpl;
import com.taldevo.nimbusnote.material.v3.models.beans.Note;
import com.taldevo.nimbusnote.material.v3.models.sdk.NoteOperator;
import com.taldevo.nimbusnote.material.v3.utils.DeviceUtils;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.NavigationDrawerStateEvent;
import com.taldevo.nimbusnote.material.v3.utils.eventbus.UpdatePlacesListNavDrawerEvent;
import co.lorretia.note.utils.reminders.LocationReminderUtils;
import com.taldevo.nimbusnote.material.v3.utils.toolbar.ToolbarHelper;
import com.taldevo.nimbusnote.material.v3.views.PlacesBottomPanelView;
import com.taldevo.nimbusnote.utils.comparators.NoteMapListItemSort91Comparator;
import com.taldevo.nimbusnote.utils.NoteMap;

import de.greenrobot.event.EventBus;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.TreeSet;

public class PlacesFragment extends Fragment implements OnBackPressedImpl, IFragmentIndex {
    private DrawerLayout rootView;
    private Toolbar toolbar;
    private GoogleMap googleMap;
    private EventBus eventBus;
    private UiSettings uiSettings;
    private MarkerOptions markerOptions;
    private Marker currentMarker;
    private PlacesBottomPanelView panelView;
    private DrawerLayout drawerLayout;
    private View mFragmentContainerView;
    /**
     * All notes with in-range coordinates, refilled from the database on map load. Markers, the
     * bottom panel lookup and the drawer adapter all read this same list.
     */
    private ArrayList<NoteMap> list;
    private ListView listView;
    /**
     * Notes whose rounded coordinates match currentMarker's snippet; it is null when no marker is
     * selected.
     */
    private ArrayList<NoteMap> chooseNoteList;
    /**
     * Snippets that already have a marker, so notes sharing rounded coordinates produce a single
     * marker.
     */
    private TreeSet<String> latLngTreeSet;
    private PlacesListNavigationDrawerAdapter drawerAdapter;

    public PlacesFragment() {

    }

    /**
     * <p>Use this factory method to create a new instance of
     * this fragment</p>
     *
     * @return A new instance of fragment PlacesFragment.
     */
    public static PlacesFragment newInstance() {
        PlacesFragment fragment = new PlacesFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = App.getEventBus();
        if (!eventBus.isRegistered(this)) eventBus.register(this);

        list = new ArrayList<NoteMap>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        if (rootView != null)
            rootView.removeAllViews();
        try {
            rootView = (DrawerLayout) inflater.inflate(R.layout.fragment_places_material, null, false);
            initUI(rootView);
            initListeners();
        } catch (IllegalArgumentException e) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getActivity(), "Can't load map", Toast.LENGTH_LONG).show();
                        getActivity().onBackPressed();
                    }
                });
            }
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            FragmentManager fm = getActivity().getFragmentManager();
            // The nested map fragment is looked up in the activity's fragment manager, not this
            // fragment's child manager, and removed there.
            Fragment fragment = (fm.findFragmentById(R.id.map));
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);

            // isDestroyed needs API 17. Below that, finishing or a configuration change stands in
            // for it. Once the activity is going away, the removal is built but not committed.
            if (DeviceUtils.isJellyBeanV17() ? !getActivity().isDestroyed()
                    : !getActivity().isFinishing() && !getActivity().isChangingConfigurations())
                ft.commit();
        }
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        panelView = rootView.findViewById(R.id.bottom_panel);
        // googleMap stays null until the async callback runs. So the callback repeats
        // initMapFragment and initListeners to attach the map-dependent parts once the map exists.
        Fragment mapFragment = getFragmentManager().findFragmentById(R.id.map);
        ((MapFragment) mapFragment).getMapAsync(map -> { googleMap = map;
        initMapFragment();
        initListeners(); });
        initNavDrawer();
    }

    private void initListeners() {
        // This dismiss listener is the only part that doesn't need the map. The call from
        // onCreateView sets just this while googleMap is still null.
        panelView.setOnDismissListener(new PlacesBottomPanelView.OnDismissListener() {
            @Override
            public void onHidden() {
                if (currentMarker != null) currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_dark_46px));
            }
        });

        if (googleMap != null) {
            // The bottom panel opens from here, not from the marker click. The click only flags an
            // active marker, and the camera move it causes then shows the sheet.
            googleMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    if (panelView.isActiveMarker()) showBottomSheet();
                }
            });

            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(final Marker marker) {
                    if (currentMarker != null) currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_dark_46px));
                    marker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_active_dark_46px));
                    currentMarker = marker;
                    panelView.setIsActiveMarker(true);
                    // Returning false keeps the map's default marker handling, which moves the
                    // camera to the marker and so triggers onCameraChange above.
                    return false;
                }
            });
        }
    }

    private void showBottomSheet() {
        // Recomputes the notes under the current marker each time the camera moves while a marker
        // is active, so the panel reflects deletions.
        chooseNoteList = getNotesWithCurrentMarker(currentMarker);
        panelView.show(new PlacesBottomPanelAdapter(getActivity(), chooseNoteList, placesItemClickListener));
    }

    private PlacesBottomPanelAdapter.OnPlacesItemClickListener placesItemClickListener = new PlacesBottomPanelAdapter.OnPlacesItemClickListener() {
        @Override
        public void onItemClicked(NoteMap noteMap) {
            previewNote(noteMap);
        }

        @Override
        public void onDeleteClicked(NoteMap noteMap) {
            // Deletion removes the note's coordinates from the database and both in-memory lists.
            // The marker is removed only when no other note shares its rounded position, and the
            // selection is then cleared.
            panelView.hide(true);

            DBOperation dbOperation = App.getDBOperation();
            dbOperation.deleteCoordinates(noteMap.getNoteGlobalId());
            chooseNoteList.remove(noteMap);
            list.remove(noteMap);
            if (chooseNoteList.size() == 0) {
                currentMarker.remove();
            }

            // Rebuilds the drawer list from the updated list through
            // onEvent(UpdatePlacesListNavDrawerEvent).
            eventBus.post(new UpdatePlacesListNavDrawerEvent());
            chooseNoteList = null;
            currentMarker = null;
        }
    };

    private void previewNote(NoteMap noteMap) {
        // The note is looked up by its global id; if none is found, nothing is opened.
        Note note = Note.getNote(noteMap.getNoteGlobalId());
        if (note != null) {
            NoteOperator.preview(getActivity(), note);
        }
    }

    private ArrayList<NoteMap> getNotesWithCurrentMarker(Marker marker) {
        // With no selected marker there is no list at all, rather than an empty one.
        if (marker == null) return null;
        ArrayList<NoteMap> temp = null;

        if (temp == null) {
            temp = new ArrayList<NoteMap>();
        } else {
            temp.clear();
        }

        // The rounding and string building must match loadMarkersOnMap exactly, or notes won't
        // match their marker's snippet. For example, 50.4501 and 30.5234 format to 50.45 and
        // 30.52, giving the snippet "50.4530.52". The comma replace handles locales that format
        // the decimal separator as a comma.
        DecimalFormat df = new DecimalFormat("#.##");

        for (NoteMap noteMap : list) {
            double lat = Double.parseDouble(
                    df.format(noteMap.getLatLng().getLatitude()).replace(",", "."));
            double lng = Double.parseDouble(
                    df.format(noteMap.getLatLng().getLongitude()).replace(",", "."));
            String markerSnippet = "" + lat + lng;

            if (marker.getSnippet().equals(markerSnippet)) {
                temp.add(noteMap);
            }
        }
        return temp;
    }

    private void initNavDrawer() {
        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        mFragmentContainerView = rootView.findViewById(R.id.navigation_drawer);
        listView = rootView.findViewById(R.id.drawer_list_view);
    }

    public void closeDrawer() {
        // The close is queued on the drawer's message queue rather than done at once. Both
        // callers, the event handler and the drawer item click, go through this.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerLayout.closeDrawer(mFragmentContainerView);
            }
        });
    }

    public void openDrawer() {
        // The bottom panel is hidden first so it isn't left showing over the opened drawer.
        panelView.hide(true);
        drawerLayout.openDrawer(mFragmentContainerView);

    }

    public boolean isOpenDrawer() {
        return (drawerLayout.isDrawerOpen(mFragmentContainerView) ? true : false);
    }

    private void initMapFragment() {
        // The map is null when it cannot be created. The activity is then finished, and no
        // map listener is set.
        if (googleMap == null) {
            Toast.makeText(getActivity(), getString(R.string.text_for_use_map_google_services_error), Toast.LENGTH_LONG)
                    .show();
            getActivity().finish();
        } else {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    // Order matters: loadMarkersOnMap refills list, which the camera move and the
                    // address lookup then read.
                    loadMarkersOnMap();
                    moveCameraForLastAddedMarker();
                    updateNavDrawerList();
                }
            });


            try {
                uiSettings = googleMap.getUiSettings();
                uiSettings.setMyLocationButtonEnabled(true);
                uiSettings.setRotateGesturesEnabled(false);
                uiSettings.setZoomControlsEnabled(false);

                // One MarkerOptions is reused for every marker, with only position and snippet
                // changed per note.
                markerOptions = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_dark_46px));
            } catch (Exception e) {
                e.printStackTrace();
            }

            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    // A tap on empty map resets the highlighted icon and hides the panel, but
                    // currentMarker still refers to the last marker.
                    if (currentMarker != null) currentMarker.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_dark_46px));
                    panelView.hide(true);
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // toolbar is null when inflating the layout failed, so the toolbar is skipped in that
        // case.
        if (toolbar != null) initToolbar();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!eventBus.isRegistered(this)) eventBus.register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventBus.isRegistered(this)) eventBus.unregister(this);
    }

    private void initToolbar() {
        // Existing views and menu items are cleared first, because inflateMenu appends and
        // repeated setup would otherwise duplicate the places menu item.
        ToolbarHelper.removeAllViews(toolbar);
        ToolbarHelper.setTitle(getActivity(), toolbar,
                getActivity().getString(R.string.text_places));
        ((IToolbarSupport) getActivity()).setDefaultDrawerToggle(toolbar);

        toolbar.getMenu().clear();
        initToolbarDefaultMenu();
    }

    private void initToolbarDefaultMenu() {
        toolbar.inflateMenu(R.menu.menu_places_material);
        MenuItem menuItem = toolbar.getMenu().findItem(R.id.menu_places_list);
        menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The places menu item toggles the navigation drawer.
                if (!isOpenDrawer()) {
                    openDrawer();
                } else {
                    closeDrawer();
                }
                return true;
            }
        });
    }

    private void moveCameraForLastAddedMarker() {
        moveCameraForLastAddedMarker(null);
    }

    private void moveCameraForLastAddedMarker(com.taldevo.nimbusnote.utils.LatLng latLngLastMarker) {
        // With no coordinates given, the first entry of the sorted list is used. The camera only
        // moves when list is non-empty; the panel is hidden either way.
        if (latLngLastMarker == null && list != null && list.size() > 0)
            latLngLastMarker = list.get(0).getLatLng();

        panelView.hide(false);
        if (list != null && list.size() > 0) {
            LatLng lastLatLng = new LatLng(latLngLastMarker.getLatitude(), latLngLastMarker.getLongitude());
            // Zoom level 12 is used both for the initial view and for drawer selections.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(lastLatLng, 12));
        }
    }

    private void fillNotesPlacesListData() {
        ArrayList<NoteMap> tempNoteMaps;
        // Cleared before refilling so reloads don't duplicate entries.
        list.clear();

        DBOperation dbOperation = App.getDBOperation();
        tempNoteMaps = dbOperation.getAllNotesCoordinates();

        if (tempNoteMaps != null && tempNoteMaps.size() > 0)
            for (NoteMap noteMap : tempNoteMaps)
                if (noteMap.getLatLng().getLatitude() >= -90 && noteMap.getLatLng().getLatitude() <= 90
                        && noteMap.getLatLng().getLongitude() >= -180 && noteMap.getLatLng().getLongitude() <= 180)
                    list.add(noteMap);

        if (list.size() > 0) {
            // Sorting decides which note list.get(0) returns for the initial camera position.
            Collections.sort(list, new NoteMapListItemSort91Comparator());
        }
    }

    private void loadMarkersOnMap() {
        try {
            fillNotesPlacesListData();

            DecimalFormat df = new DecimalFormat("#.##");

            if (list != null && list.size() > 0) {
                // The set is recreated on each load, so marker de-duplication starts fresh every
                // time markers are loaded.
                latLngTreeSet = new TreeSet<String>();
                for (NoteMap noteMap : list) {
                    double lat = Double.parseDouble(
                            df.format(noteMap.getLatLng().getLatitude()).replace(",", "."));
                    double lng = Double.parseDouble(
                            df.format(noteMap.getLatLng().getLongitude()).replace(",", "."));
                    String markerSnippet = "" + lat + lng;

                    // Only the first note with a given snippet places a marker, at that note's
                    // exact, unrounded position. Later notes with the same rounded position are
                    // reached through the snippet lookup in showBottomSheet.
                    if (!latLngTreeSet.contains(markerSnippet)) {
                        googleMap.addMarker(markerOptions.position(
                                new LatLng(
                                        noteMap.getLatLng().getLatitude(), noteMap.getLatLng().getLongitude())
                        ).snippet(markerSnippet));

                        latLngTreeSet.add(markerSnippet);
                    }
                }

            } else {
                Toast.makeText(getActivity(), getString(R.string.text_no_notes_for_show_places_activity),
                        Toast.LENGTH_LONG).show();
            }
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "Wrong note coordinates", Toast.LENGTH_LONG).show();
        }
    }

    public void onEvent(NavigationDrawerStateEvent event) {
        // Only the OPENED state is handled: the bottom panel is hidden and this fragment's places
        // drawer is closed. Other states are ignored.
        switch (event.getState()) {
            case OPENED:
                panelView.hide(true);
                if (isOpenDrawer()) closeDrawer();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        boolean isOnBackPressed = false;

        // The back press is consumed only when it hides an active marker's panel; otherwise false
        // lets the caller handle it.
        if (panelView.isActiveMarker()) {
            isOnBackPressed = true;
            panelView.hide(true);
        }
        return isOnBackPressed;
    }

    @Override
    public int getFragmentIndex() {
        return 6;
    }

    private void updateNavDrawerList() {
        // Passes the shared list to the address lookup in LocationReminderUtils.
        LocationReminderUtils.getAddressesByNotesCoordinates(getActivity(), list);
    }

    public void onEvent(UpdatePlacesListNavDrawerEvent event) {
        // The adapter is swapped on the UI thread because the event can be posted from any thread.
        // It wraps the shared list, so it shows whatever list holds at that moment.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerAdapter = new PlacesListNavigationDrawerAdapter(getActivity(), list);
                drawerAdapter.setClickListener(onPlaceListNavDrawerClickListener);
                listView.setAdapter(drawerAdapter);
            }
        });
    }

    private PlacesListNavigationDrawerAdapter.OnPlaceListNavDrawerClickListener onPlaceListNavDrawerClickListener = new PlacesListNavigationDrawerAdapter.OnPlaceListNavDrawerClickListener() {
        @Override
        public void onItemCLick(final NoteMap noteMap) {
            // Closing the drawer and moving the camera are queued on the list view, then the
            // camera is centred on the tapped note's exact coordinates.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    closeDrawer();
                    moveCameraForLastAddedMarker(noteMap.getLatLng());
                }
            });
        }
    };
}
