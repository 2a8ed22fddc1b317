/*
 * Shows the notes loaded by the presenter as clustered markers on a map, next to an end-side
 * drawer that lists places. initUI attaches a map fragment and the drawer list. loadContentData
 * waits for the map, then sets up clustering and click handling. It then asks the presenter for
 * the notes and, a moment later, the place list; these come back through onNotesLoaded and
 * onPlaceItemsLoaded. Tapping a marker or cluster opens its notes in a panel on tablets and in a
 * bottom sheet on phones. A RESULT_OK from either screen removes the returned item from the map
 * through the presenter.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.places;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.taldevo.nimbusnote.material.v4.adapters.ChangePlaceAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.model.PlaceDrawerItem;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.PanelExcludeScrollBehaviorInteractor;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItemRenderer;
import com.taldevo.nimbusnote.utils.PermissionsUtilsCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlacesFragment extends BasePanelFragment<PlacesView, PlacesPresenter>
        implements PlacesView, MultiPanelInteraction.FullscreenPanel1 {


    private DrawerLayout drawerLayout;
    /**
     * googleMap and clusterManager are assigned only in the getMapAsync callback, so the drawer
     * click handler, onNotesLoaded and onNoteDeleted depend on the map having been delivered
     * first.
     */
    private GoogleMap googleMap;
    private ClusterManager<MapClusterItem> clusterManager;
    /**
     * Created once in onCreate, so the same adapter and its items survive view recreation; initUI
     * attaches it to each new RecyclerView.
     */
    private ChangePlaceAdapter adapter;

    private RecyclerView recyclerView;

    private View topMargitToolbarView;

    public static PlacesFragment newInstance() {
        return new PlacesFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new ChangePlaceAdapter();
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_places;
    }

    @Override
    public void initUI(View rootView) {
        FragmentManager fm = getChildFragmentManager();
        // The map fragment is looked up by tag first, so a child fragment that already exists is
        // reused instead of a second map being added.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_map, mapFragment, "mapFragment");
            ft.commit();
            // Running the transaction now makes the fragment findable by tag straight away, which
            // loadContentData relies on when it calls getMapAsync.
            fm.executePendingTransactions();
        }

        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        topMargitToolbarView = rootView.findViewById(R.id.top_phone_toolbar_margin_view);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Only phones show the top toolbar margin view.
        if (!isTablet())
            topMargitToolbarView.setVisibility(View.VISIBLE);
        // Picking a place moves the camera to its coordinates at zoom level 25 and then closes the
        // places drawer.
        adapter.setClickListener(placeItem -> {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(placeItem.getLat(), placeItem.getLng()), 25f));
            closeDrawer();
        });

        // On tablets the root container is registered with the host as excluded from its scroll
        // behaviour; onDestroyView clears it again by passing null.
        if (isTablet() && getContext() instanceof PanelExcludeScrollBehaviorInteractor)
            ((PanelExcludeScrollBehaviorInteractor) getContext()).setExcludedViewForScrollBehavior(rootView.findViewById(R.id.root_container));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isTablet() && getContext() instanceof PanelExcludeScrollBehaviorInteractor)
            ((PanelExcludeScrollBehaviorInteractor) getContext()).setExcludedViewForScrollBehavior(null);
    }

    @Override
    public PlacesPresenter createPresenter() {
        return new PlacesPresenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // The host supplies the toolbars for this panel mode and must implement
        // ActualToolbarsInteraction; index 0 gets the navigation button and title, and index 1
        // gets the places menu.
        ToolbarLayoutView[] toolbars = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(getPanelMode());

        ToolbarLayoutView toolbar1 = toolbars[0];
        ToolbarLayoutView toolbar2 = toolbars[1];

        // toolbar1
        toolbar1.removeAllViews();
        // The navigation button asks the host activity to toggle its own drawer, not the places
        // drawer that changeDrawerState works on.
        toolbar1.setNavigation(R.drawable.ic_menu_light_24px, () -> ((DrawerStateChangeInteraction) getContext()).changeDrawerLayoutState());
        toolbar1.setTitle(R.string.text_places_explorer_activity);
        toolbar1.clearMenu();


        // toolbar2
        toolbar2.removeAllViews();
        // The only handled menu item toggles the end-side places drawer; any other id does
        // nothing.
        toolbar2.setMenu(R.menu.menu_places_material, item -> {
            switch (item.getItemId()) {
                case R.id.menu_places_list:
                    changeDrawerState();
                    break;
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    public void loadContentData() {
        super.loadContentData();
        // Without Google Play services no map is requested, so neither the markers nor the place
        // list are loaded.
        if (getPresenter().isGooglePlayServicesAvailable()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("mapFragment");
            // Everything below runs once the map is ready; getMapAsync calls back on the main
            // thread.
            mapFragment.getMapAsync(map -> {
                googleMap = map;
                clusterManager = new ClusterManager<>(getContext(), googleMap);
                clusterManager.setRenderer(new MapClusterItemRenderer(getContext(), googleMap, clusterManager));
                // Returning true from both click listeners marks the click as handled, so the
                // map's default marker behaviour is skipped.
                clusterManager.setOnClusterClickListener(cluster -> {
                    if (isTablet())
                        showPlaceNotes(cluster);
                    else
                        showClusterBottomSheet(cluster);
                    return true;
                });
                clusterManager.setOnClusterItemClickListener(item -> {
                    if (isTablet())
                        showPlaceNotes(item);
                    else
                        showClusterBottomSheet(item);
                    return true;
                });
                // The cluster manager has to receive the map's camera-idle and marker-click
                // events, so that it recomputes clusters after a zoom and dispatches the click
                // listeners above.
                googleMap.setOnCameraIdleListener(clusterManager);
                googleMap.setOnMarkerClickListener(clusterManager);

                if (googleMap == null) {
                    getActivity().onBackPressed();
                } else {
                    if (PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                        try {
                            googleMap.setMyLocationEnabled(false);
                        } catch (SecurityException e) {
                            e.printStackTrace();
                        }
                    }
                    UiSettings uiSettings = googleMap.getUiSettings();
                    uiSettings.setRotateGesturesEnabled(true);
                    uiSettings.setZoomControlsEnabled(true);
                    getPresenter().loadNotesListWithLocation();
                    // The place list is requested 50 ms later, posted through the RecyclerView,
                    // after the notes load has been started.
                    recyclerView.postDelayed(() -> getPresenter().loadPlacesList(), 50);
                }
            });
        }
    }

    private void showClusterBottomSheet(MapClusterItem item) {
        OpenFragmentManager.openChangePlaceBottomSheet(this, item);
    }

    /**
     * Copies the cluster's items into an ArrayList before handing them to the bottom sheet.
     */
    private void showClusterBottomSheet(Cluster<MapClusterItem> cluster) {
        ArrayList<MapClusterItem> items = new ArrayList<>(cluster.getItems());
        OpenFragmentManager.openChangePlaceBottomSheet(this, items);
    }

    private void showPlaceNotes(MapClusterItem item) {
        OpenFragmentManager.openPlaceNotes(this, item);
    }

    private void showPlaceNotes(Cluster<MapClusterItem> cluster) {
        OpenFragmentManager.openPlaceNotes(this, cluster);
    }


    /**
     * Toggles the places drawer at the END edge, based on whether it is open now.
     */
    private void changeDrawerState() {
        if (isOpenDrawer())
            closeDrawer();
        else
            openDrawer();
    }

    /**
     * Opening and closing are posted with a 10 ms delay rather than run at once; the null check
     * covers calls made before initUI has found the DrawerLayout.
     */
    private void openDrawer() {
        if (drawerLayout != null)
            drawerLayout.postDelayed(() -> drawerLayout.openDrawer(Gravity.END), 10);
    }

    private boolean isOpenDrawer() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END);
    }

    private void closeDrawer() {
        if (drawerLayout != null)
            drawerLayout.postDelayed(() -> drawerLayout.closeDrawer(Gravity.END), 10);
    }

    /**
     * Trace: on the first delivery the presenter has not yet set firstInited, because it sets it
     * only after calling this method. So with at least one item, the camera zooms to level 5 on
     * the first item's position. Later deliveries only add markers, and an empty list adds nothing
     * and does not move the camera.
     */
    @Override
    public void onNotesLoaded(List<MapClusterItem> items) {
        clusterManager.addItems(items);
        if (items.size() > 0 && !getPresenter().isFirstInited())
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(items.get(0).getPosition(), 5));
    }

    @Override
    public void onPlaceItemsLoaded(Set<PlaceDrawerItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void onNoteDeleted(MapClusterItem item) {
        // Removing an item does not redraw the map by itself; cluster() recomputes the clusters so
        // the deleted marker disappears now.
        clusterManager.removeItem(item);
        clusterManager.cluster();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are acted on. Both request codes go to handleBottomSheetResult,
        // which reads the returned item and has it removed from the map.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode) {
                case OpenFragmentManager.CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE:
                    getPresenter().handleBottomSheetResult(data);
                    break;
                case OpenFragmentManager.PLACE_NOTES_REQUEST_CODE:
                    getPresenter().handleBottomSheetResult(data);
                    break;
            }
    }

}
