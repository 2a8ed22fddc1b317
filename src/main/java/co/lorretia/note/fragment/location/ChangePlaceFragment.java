/*
 * Lets the user set a note's place on a Google map. The note id comes from the arguments, and the
 * map is added as a child fragment. Once the map is ready, the fragment wires up long press, the
 * my-location button, cluster taps and a side drawer that lists other notes' places. Each action
 * goes to the presenter, which stores the coordinates and calls back updateMapView,
 * onLocationUpdated, onPlaceItemsLoaded or onLocationDeleted to redraw the note's pin and set
 * RESULT_OK on the host activity. The adapter field also works as a flag: it stays null when
 * onCreate found no note id, and initUI and loadContentData stop early in that case.
 */
package co.lorretia.note.fragment.location;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.PermissionsUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.adapter.ChangePlaceAdapter;
import co.lorretia.note.adapter.model.PlaceDrawerItem;
import co.lorretia.note.app.WorkSpaceManager;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.map.MapClusterItem;
import co.lorretia.note.utils.map.MapClusterItemRenderer;
import co.lorretia.note.utils.permission.PERMISSION;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.snackbar.Snackbar;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Set;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ChangePlaceFragment
        extends
        BaseFragment<ChangePlaceView, ChangePlacePresenter>
        implements
        ChangePlaceView {

    /**
     * newInstance stores this key in the arguments and addExtrasToBaseIntent stores it as an
     * Intent extra. getExtrasFromArguments reads it only from the arguments.
     */
    private static final String ARG_NOTE_GLOBAL_ID = "arg_note_global_id";

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private ToolbarLayoutView toolbar;

    /**
     * Set only inside the getMapAsync callback. updateWithAnimMapView and onLocationDeleted use it
     * directly, so they throw NullPointerException if called before the map is ready.
     */
    private GoogleMap googleMap;
    /**
     * Created in the map callback. It holds at most the current note's pin, because updateMapView
     * clears every item before adding it.
     */
    private ClusterManager<MapClusterItem> clusterManager;

    private ChangePlaceAdapter adapter;
    private String noteGlobalId;

    @Override
    public ChangePlacePresenter createPresenter() {
        return new ChangePlacePresenterImpl();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_location_reminder;
    }

    public static ChangePlaceFragment newInstance(String noteGlobalId) {
        Bundle args = new Bundle();
        args.putString(ARG_NOTE_GLOBAL_ID, noteGlobalId);

        ChangePlaceFragment fragment = new ChangePlaceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static void addExtrasToBaseIntent(Intent intent, String noteGlobalId) {
        intent.putExtra(ARG_NOTE_GLOBAL_ID, noteGlobalId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no note id the screen backs out and adapter stays null, so later steps can detect
        // this case.
        if (!getExtrasFromArguments()) {
            getActivity().onBackPressed();
            return;
        }

        adapter = new ChangePlaceAdapter();
    }

    /**
     * Returns false both when the arguments are missing and when they lack the id entry.
     */
    private boolean getExtrasFromArguments() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_GLOBAL_ID);
        }

        return noteGlobalId != null;
    }

    @Override
    public void initUI(View view) {
        FragmentManager fm = getChildFragmentManager();
        // Looking up by tag first reuses a map fragment the child fragment manager has restored,
        // instead of adding a second one.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();

            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_map, mapFragment, "mapFragment");
            ft.commit();
            // Runs the commit at once so that loadContentData can find the map fragment by tag.
            fm.executePendingTransactions();
        }

        drawerLayout = view.findViewById(R.id.drawer_layout);

        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        // setAdapter is called even when the adapter is null, so the list is configured before the
        // early return below.
        recyclerView.setAdapter(adapter);
        // No adapter means onCreate found no note id and the screen is already leaving.
        if (adapter == null) return;

        // Drawer taps pass isAnimated as true, so after the place is saved the camera zooms to it.
        adapter.setClickListener(drawerItem -> {
            getPresenter().setLocation(drawerItem.getLat(), drawerItem.getLng(), true);
            closeDrawer();
        });
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.GONE);

        // The context must implement ActualToolbarsInteraction and ToolbarShadowInteraction, or
        // these casts throw ClassCastException. The first toolbar of the standalone mode is used.
        toolbar = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        // The done icon only goes back. Each place change is already written by the presenter when
        // it happens, so leaving needs no save step.
        toolbar.setNavigation(R.drawable.ic_done, () -> {
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });

        // Menu items left on this toolbar by another screen are removed before this screen's menu
        // is inflated.
        toolbar.clearMenu();
        toolbar.setMenu(R.menu.menu_change_place_material, menuItem -> {

            switch (menuItem.getItemId()) {
                case R.id.menu_search:
                    openSearchPlaces();
                    break;
                case R.id.menu_places_list:
                    changeDrawerState();
                    break;
            }
        });
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Nothing is loaded for a screen that is leaving for want of a note id.
        if (adapter == null) return;

        // Without Play services the map cannot load, so a toast is shown and the screen backs out.
        if (getPresenter().isGooglePlayServicesAvailable()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("mapFragment");
            mapFragment.getMapAsync(googleMap -> {
                this.googleMap = googleMap;

                // A null map ends the screen, because every later step in this callback uses it.
                if (this.googleMap == null) {
                    getActivity().onBackPressed();
                    return;
                }

                // The my-location layer and its button handler are set only once the location
                // permission is granted. Returning true stops the map from moving the camera
                // itself; instead the user is asked before the pin is moved.
                getPermissionsInteraction().requestImportantPermission(() -> {
                    this.googleMap.setMyLocationEnabled(true);
                    this.googleMap.setOnMyLocationButtonClickListener(() -> {

                        if (getPresenter().isLocationServicesAvailable()) {
                            showChangePinToCurrentLocationDialog();
                        } else {
                            showLocationUnavailableDialog();
                        }

                        return true;
                    });
                }, PERMISSION.LOCATION);

                // Set configurations

                UiSettings uiSettings = this.googleMap.getUiSettings();
                uiSettings.setRotateGesturesEnabled(true);
                uiSettings.setZoomControlsEnabled(true);

                // A long press saves the pressed point without animation, so the pin is redrawn
                // but the camera stays where it is.
                this.googleMap.setOnMapLongClickListener(latLng -> getPresenter().setLocation(latLng.latitude, latLng.longitude));

                // Set-up clusters

                clusterManager = new ClusterManager<>(getContext(), this.googleMap);
                clusterManager.setRenderer(new MapClusterItemRenderer(getContext(), this.googleMap, clusterManager));
                // A tap on the pin opens the bottom sheet only if the note still has a location.
                // Returning true stops the default marker handling.
                clusterManager.setOnClusterItemClickListener(mapClusterItem -> {
                    getPresenter().isNoteLocationExist(isExist -> {
                        if (isExist) {
                            showClusterBottomSheet(mapClusterItem);
                        }
                        return null;
                    });
                    return true;
                });

                // The cluster manager receives camera-idle and marker events so it can recluster
                // on zoom and send taps to the listener above.
                this.googleMap.setOnCameraIdleListener(clusterManager);
                this.googleMap.setOnMarkerClickListener(clusterManager);

                if (!getPresenter().isLocationServicesAvailable()) {
                    showLocationUnavailableDialog();
                }

                // If the note has no saved place and location permission is granted, the pin is
                // placed at the device's current position. Otherwise the saved place is loaded and
                // the camera is animated to it if one exists.
                getPresenter().isNoteLocationExist(isExistNoteLocation -> {
                    if (!isExistNoteLocation && PermissionsUtils.isLocationPermissionsGranted()) {
                        getPresenter().primaryMoveToCurrentLocation();
                    } else {
                        getPresenter().loadNoteLocationData();
                    }
                    return null;
                });
                getPresenter().loadPlacesList();

                // The tooltip appears when the presenter's flag reads false, and the flag is
                // inverted before the tooltip is shown.
                if (!isShowedPlaceTooltip()) {
                    getPresenter().invertNeedToShowPlaceTooltip();
                    showPlaceTooltip();
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.text_for_use_map_google_services_error), Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        }
    }

    private boolean isShowedPlaceTooltip() {
        return getPresenter().isShowedPlaceTooltip();
    }

    private void showPlaceTooltip() {
        // The snackbar is anchored to the drawer list and has indefinite length, so it stays up
        // until it is dismissed.
        SnackCompat.getInstance(recyclerView, R.string.text_place_tooltip)
                .setAction(R.string.text_got_it)
                .setLength(Snackbar.LENGTH_INDEFINITE)
                .show();
    }

    private void showClusterBottomSheet(MapClusterItem mapClusterItem) {
        OpenFragmentManager.openChangePlaceBottomSheet(this, mapClusterItem);
    }

    private void showChangePinToCurrentLocationDialog() {
        new MaterialDialog.Builder(getContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .positiveText(getString(R.string.text_yes))
                .negativeText(getString(R.string.text_cancel))
                .title(getString(R.string.text_move_pin_to_ypur_current_location_change_place_map_activity))
                .onPositive((dialog, which) -> getPresenter().moveToCurrentLocation())
                .show();
    }

    private void showLocationUnavailableDialog() {
        // Once the neutral button has stored the never-ask flag, this dialog is not built again.
        // The positive button opens the system location settings, and the negative button just
        // closes the dialog.
        if (!AppConf.get().isLocationIsUnavailableNeverAskAgain()) {
            new MaterialDialog.Builder(getContext())
                    .title(getString(R.string.text_turn_om_location_mode))
                    .content(R.string.text_you_need_turn_on_location_services_for_find_current_location)
                    .positiveColorRes(R.color.primary)
                    .negativeColorRes(R.color.primary)
                    .positiveText(getString(R.string.text_action_bar_label_settings_activity))
                    .negativeText(R.string.text_ignore)
                    .neutralColorRes(R.color.primary)
                    .neutralText(R.string.never_ask_again)
                    .onPositive((dialog, which) -> {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    })
                    .onNeutral((dialog, which) -> {
                        AppConf.get().setLocationIsUnavailableNeverAskAgain(true);
                    })
                    .show();
        }
    }

    private void openSearchPlaces() {
        // If there is no last known location, nothing happens, because the search screen is opened
        // with a location.
        getPresenter().getCurrentLocation(location -> {
            if (location == null) {
                return null;
            }

            OpenFragmentManager.openSearchPlace(this, location);
            return null;
        });
    }

    private void changeDrawerState() {
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    private void openDrawer() {
        // The drawer call is posted with a short delay, so it runs on a later pass of the view's
        // message queue rather than inside the menu callback. Open, close and the state check all
        // use the END edge.
        drawerLayout.postDelayed(() -> drawerLayout.openDrawer(GravityCompat.END), 10);
    }

    private boolean isOpenDrawer() {
        return drawerLayout.isDrawerOpen(GravityCompat.END);
    }

    private void closeDrawer() {
        drawerLayout.postDelayed(() -> drawerLayout.closeDrawer(GravityCompat.END), 10);
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void updateMapView(Function0<Unit> callback) {
        // Rebuilds the clusters from scratch: it clears every item, adds the note's pin if the
        // presenter returns a location, reclusters and then runs the callback. The callback runs
        // even when there is no pin.
        getPresenter().getNoteLatLng(location -> {
            clusterManager.clearItems();

            if (location != null) {
                MapClusterItem clusterItem = new MapClusterItem(getCurrentNoteId(), new LatLng(location.getLatitude(), location.getLongitude()));
                clusterManager.addItem(clusterItem);
            }

            clusterManager.cluster();
            callback.invoke();
            return null;
        });
    }

    @Override
    public void updateWithAnimMapView() {
        // After the redraw, the note's location is read a second time and the camera zooms to it
        // at level 15.
        updateMapView(() -> {
            getPresenter().getNoteLatLng(location -> {
                if (location != null) {
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 15.0f));
                }

                return null;
            });

            return null;
        });
    }

    @Override
    public void onLocationUpdated() {
        // Marks the host activity's result as OK so its caller can tell that the note's place
        // changed.
        getActivity().setResult(Activity.RESULT_OK);
    }

    @Override
    public void onPlaceItemsLoaded(Set<PlaceDrawerItem> drawerItems) {
        // Items are passed to the adapter together with the workspace edit right, which arrives
        // through the WorkSpaceManager.canEdit callback.
        WorkSpaceManager.canEdit(canEdit -> {
            adapter.setItems(drawerItems, canEdit);
            return null;
        });
    }

    @Override
    public void onLocationDeleted() {
        getActivity().setResult(Activity.RESULT_OK);
        // Removes every marker directly from the map. The cluster manager's item list is left as
        // it is.
        googleMap.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the activity's toolbar once this view is gone.
        toolbar = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK results are passed on. For the bottom sheet, the presenter uses the data
        // Intent to choose between delete and reload.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // cluster bottom sheet
                case OpenFragmentManager.CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE:
                    getPresenter().handleBottomSheetResult(data);
                    break;
                // place search
                case OpenFragmentManager.SEARCH_PLACE_REQUEST_CODE:
                    getPresenter().handleSearchResult(data);
                    break;
            }
        }
    }

}
