/*
 * Shows notes that have a location as clustered markers on a Google map, with an end-side drawer
 * listing places. initUI attaches a child SupportMapFragment and wires up the drawer list.
 * loadContentData waits for the map, builds the cluster manager and asks the presenter for notes
 * and places, which come back through onNotesLoaded, onPlaceItemsLoaded and onNoteDeleted. Tapping
 * a marker or cluster opens place notes on tablets and a bottom sheet on phones, and their results
 * return through onActivityResult to the presenter. googleMap and clusterManager stay null until
 * the map callback has run.
 */
package co.lorretia.note.fragment.places;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.MultiPanelInteraction;
import co.lorretia.core.interaction.PanelExcludeScrollBehaviorInteractor;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.PermissionsUtilsCompat;
import co.lorretia.note.adapter.ChangePlaceAdapter;
import co.lorretia.note.adapter.model.PlaceDrawerItem;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.map.MapClusterItem;
import co.lorretia.note.utils.map.MapClusterItemRenderer;
import co.lorretia.note.view.FixedLinearLayoutManager;
import co.lorretia.note.view.interfaces.IDrawerStateChange;

import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class PlacesFragment extends BasePanelFragment<PlacesView, PlacesPresenter>
        implements PlacesView, MultiPanelInteraction.FullscreenPanel1 {

    /**
     * Created only in the map-ready callback; onNotesLoaded returns early while it is still null.
     */
    private ClusterManager<MapClusterItem> clusterManager;
    /**
     * Assigned in the map-ready callback and used by the drawer list's click listener to move the
     * camera.
     */
    private GoogleMap googleMap;

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private View topMargitToolbarView;

    /**
     * Created in onCreate, before initUI attaches it to the list, so it belongs to the fragment
     * rather than to one view.
     */
    private ChangePlaceAdapter adapter;

    public static PlacesFragment newInstance() {
        return new PlacesFragment();
    }

    public PlacesFragment() {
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
        // Looks up the tag first, so a map fragment that the child manager already holds is reused
        // instead of a second one being added.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_map, mapFragment, "mapFragment");
            ft.commit();
            // The commit alone is asynchronous; running pending transactions makes the fragment
            // findable by its tag at once, which loadContentData relies on.
            fm.executePendingTransactions();
        }

        drawerLayout = rootView.findViewById(com.selvotro.cropper.R.id.drawer_layout);
        topMargitToolbarView = rootView.findViewById(R.id.top_phone_toolbar_margin_view);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        // The margin view above the toolbar is shown only on phones; on tablets it keeps the
        // layout's own visibility.
        if (!isTablet()) {
            topMargitToolbarView.setVisibility(View.VISIBLE);
        }

        // Tapping a place moves the camera to its coordinates at zoom level 25, then closes the
        // drawer.
        adapter.setClickListener(placeItem -> {
            googleMap.animateCamera(CameraUpdateFactory
                            .newLatLngZoom(new LatLng(placeItem.getLat(), placeItem.getLng()), 25));
            closeDrawer();
        });

        // On tablets the root container is excluded from the host's scroll behaviour;
        // onDestroyView clears it again so the host drops the destroyed view.
        if (isTablet() && getContext() instanceof PanelExcludeScrollBehaviorInteractor) {
            ((PanelExcludeScrollBehaviorInteractor) getContext()).setExcludedViewForScrollBehavior(rootView.findViewById(R.id.root_container));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (isTablet() && getContext() instanceof PanelExcludeScrollBehaviorInteractor) {
            ((PanelExcludeScrollBehaviorInteractor) getContext()).setExcludedViewForScrollBehavior(null);
        }
    }

    @Override
    public PlacesPresenter createPresenter() {
        return new PlacesPresenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // Casts the context, so the host must implement ActualToolbarsInteraction and return at
        // least two toolbars for this panel mode.
        ToolbarLayoutView[] toolbars =
                ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(getPanelMode());

        ToolbarLayoutView toolbar1 = toolbars[0];
        ToolbarLayoutView toolbar2 = toolbars[1];

        // Both toolbars are cleared before refilling. The first gets the navigation icon that
        // toggles the host's drawer, and the second gets the menu whose places item toggles this
        // fragment's own drawer.
        toolbar1.removeAllViews();
        toolbar1.setNavigation(com.selvotro.cropper.R.drawable.ic_menu_light_24px, () -> ((IDrawerStateChange) getContext()).changeDrawerLayoutState());
        toolbar1.setTitle(com.selvotro.cropper.R.string.text_places_explorer_activity);
        toolbar1.clearMenu();

        toolbar2.removeAllViews();
        toolbar2.setMenu(R.menu.menu_places_material, item -> {
            if (item.getItemId() == R.id.menu_places_list) {
                changeDrawerState();
            }
        });
    }

    @Override
    @SuppressLint("MissingPermission")
    public void loadContentData() {
        super.loadContentData();
        // Without Play services no map is requested, so markers, the place list and googleMap all
        // stay empty.
        if (getPresenter().isGooglePlayServicesAvailable()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("mapFragment");
            mapFragment.getMapAsync(map -> {
                googleMap = map;

                clusterManager = new ClusterManager<>(getContext(), googleMap);
                clusterManager.setRenderer(new MapClusterItemRenderer(getContext(), googleMap, clusterManager));

                // Both click listeners return true, which tells the cluster manager that the tap
                // was handled.
                clusterManager.setOnClusterClickListener(cluster -> {
                    if(isTablet()) {
                        showPlaceNotes(cluster);
                    } else {
                        showClusterBottomSheet(cluster);
                    }
                    return true;
                });
                clusterManager.setOnClusterItemClickListener(item -> {
                    if(isTablet()) {
                        showPlaceNotes(item);
                    } else {
                        showClusterBottomSheet(item);
                    }
                    return true;
                });

                // The cluster manager receives camera-idle events so it can re-cluster after
                // panning or zooming, and marker clicks so it can route them to the listeners
                // above.
                googleMap.setOnCameraIdleListener(clusterManager);
                googleMap.setOnMarkerClickListener(clusterManager);

                if (null == googleMap) {
                    getActivity().onBackPressed();
                    return;
                }

                // setMyLocationEnabled throws SecurityException when location permission is
                // missing, so it is called only after the permission check and inside a try.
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

                // Notes are requested first and the place list 50 ms later; onChangeWorkSpace
                // repeats the same order.
                getPresenter().loadNotesListWithLocation();

                HandlerUtils.postDelayed(() -> {
                    getPresenter().loadPlacesList();
                }, 50);
            });
        }
    }

    private void showClusterBottomSheet(MapClusterItem item) {
        OpenFragmentManager.openChangePlaceBottomSheet(this, item);
    }

    private void showClusterBottomSheet(Cluster<MapClusterItem> cluster) {
        // Copies the cluster's items into an ArrayList before passing them to the bottom sheet.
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
     * Chooses open or close from the current state of the end-side drawer.
     */
    private void changeDrawerState() {
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    private void openDrawer() {
        // The drawer exists only after initUI, hence the null check; the open call is posted 10 ms
        // later on the drawer's queue rather than run at once.
        if (drawerLayout != null) {
            drawerLayout.postDelayed(() -> drawerLayout.openDrawer(Gravity.END), 10);
        }
    }

    private boolean isOpenDrawer() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END);
    }

    private void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.postDelayed(() -> drawerLayout.closeDrawer(Gravity.END), 10);
        }
    }

    @Override
    public void onNotesLoaded(List<MapClusterItem> items) {
        if (clusterManager == null) {
            return;
        }
        // Clearing before adding makes a reload replace the markers instead of adding them twice;
        // cluster() then redraws.
        clusterManager.clearItems();
        clusterManager.addItems(items);
        clusterManager.cluster();
        // The camera jumps only when the list is non-empty and the presenter reports it is not yet
        // first-inited; with three items it centres on the first one at zoom level 5.
        if(items.size() > 0 && !getPresenter().isFirstInited()) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(items.get(0).getPosition(), 5));
        }
    }

    @Override
    public void onPlaceItemsLoaded(Set<PlaceDrawerItem> items) {
        // The presenter's edit permission is passed along with the items so the adapter can apply
        // it to every row.
        adapter.setItems(items, getPresenter().canEdit());
    }

    @Override
    public void onNoteDeleted(MapClusterItem item) {
        // Removes just this marker and re-clusters, so neighbouring groups are rebuilt without it.
        clusterManager.removeItem(item);
        clusterManager.cluster();
    }

    @Override
    public void onChangeWorkSpace() {
        getPresenter().loadNotesListWithLocation();
        HandlerUtils.postDelayed(() -> {
            getPresenter().loadPlacesList();
        }, 50);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; results from both the change-place bottom sheet and the
        // place-notes screen go to handleBottomSheetResult.
        if(resultCode == Activity.RESULT_OK) {
            if(requestCode == OpenFragmentManager.CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE) {
                getPresenter().handleBottomSheetResult(data);
            } else if(requestCode == OpenFragmentManager.PLACE_NOTES_REQUEST_CODE) {
                getPresenter().handleBottomSheetResult(data);
            }
        }
    }
}
