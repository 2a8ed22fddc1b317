/*
 * Shows a map on which the user sets or changes the location of one note, whose global id comes
 * from the fragment arguments. A child SupportMapFragment holds the map. A ClusterManager draws
 * the note's single pin. A right-side drawer lists saved places, and toolbar actions open place
 * search or toggle that drawer. Taps, long presses, drawer picks, search results and bottom-sheet
 * results go to ChangePlacePresenter, which calls back updateMapView, updateWithAnimMapView,
 * onPlaceItemsLoaded and the finish callbacks. On back, a changed location is saved through the
 * presenter instead of closing at once.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.maps.android.clustering.ClusterManager;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.TooltipManager;
import com.taldevo.nimbusnote.material.v4.adapters.ChangePlaceAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.model.PlaceDrawerItem;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItemRenderer;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.PermissionsUtilsCompat;
import com.taldevo.nimbusnote.utils.permission.PERMISSION;

import java.util.Set;

public class ChangePlaceFragment extends BaseFragment<ChangePlaceView, ChangePlacePresenter>
        implements ChangePlaceView {
    /**
     * Used as the key both in the arguments Bundle and in intent extras, so the id is stored under
     * one name in either form.
     */
    private static final String ARG_NOTE_GLOBAL_ID = "arg_note_global_id";

    private ClusterManager<MapClusterItem> clusterManager;
    private GoogleMap googleMap;
    private ChangePlaceAdapter adapter;
    private DrawerLayout drawerLayout;
    private ToolbarLayoutView toolbar;

    private String noteGlobalId;

    @NonNull
    @Override
    public ChangePlacePresenter createPresenter() {
        return new ChangePlacePresenterImpl();
    }

    /**
     * Creates the fragment with the note id in its arguments; onCreate reads that id back and
     * closes the screen if it is null.
     */
    public static ChangePlaceFragment newInstance(String globalId) {
        ChangePlaceFragment fragment = new ChangePlaceFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE_GLOBAL_ID, globalId);
        fragment.setArguments(args);
        return fragment;
    }

    public static void addExtrasToBaseIntent(Intent intent, String globalId) {
        intent.putExtra(ARG_NOTE_GLOBAL_ID, globalId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id the screen backs out at once, and the adapter is not created.
        if (!getExtrasFromArguments()) {
            getActivity().onBackPressed();
        } else {
            adapter = new ChangePlaceAdapter();
        }
    }

    private boolean getExtrasFromArguments() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_GLOBAL_ID);
        }
        // False when there are no arguments or the key holds no value.
        return noteGlobalId != null;
    }

    @Override
    public void initUI(View rootView) {
        FragmentManager fm = getChildFragmentManager();
        // Looks up any map fragment already in the child manager by tag before adding one, so a
        // restored or retained map is not added twice.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_map, mapFragment, "mapFragment");
            ft.commit();
            // Runs the add right away, so loadContentData can find the map by the same tag at
            // once.
            fm.executePendingTransactions();
        }

        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // A drawer pick moves the pin with the third flag set to true, unlike a map long press,
        // which uses the two-argument call; the drawer then closes.
        adapter.setClickListener(placeItem -> {
            getPresenter().setLocation(placeItem.getLat(), placeItem.getLng(), true);
            closeDrawer();
        });
    }

    @Override
    protected boolean isNeedRetainInstance() {
        // The instance is kept across configuration changes, so fields such as noteGlobalId and
        // the adapter keep their values while views are rebuilt.
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_location_reminder;
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.GONE);

        // Takes the first toolbar the host returns for STANDALONE panel mode.
        toolbar = ((ActualToolbarsInteraction) getContext())
                .getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];

        // The done button marks the location as changed only when a pin exists, then presses back;
        // onBackPressed then saves the change instead of closing.
        toolbar.setNavigation(R.drawable.ic_actionbar_donewhite, () -> {
            if (getPresenter().getNoteLatLng() != null) {
                getPresenter().setIsNoteLocationChanged(true);
            }
            if (getActivity() != null) {
                getActivity().onBackPressed();
            }
        });
        // Old items are cleared first, so loading toolbar data again does not stack a second copy
        // of the menu.
        toolbar.clearMenu();
        toolbar.setMenu(R.menu.menu_change_place_material, item -> {
            switch (item.getItemId()) {
                case R.id.menu_search:
                    openSearchPlaces();
                    break;
                case R.id.menu_places_list:
                    changeDrawerState();
                    break;
            }
        });
    }

    /**
     * setMyLocationEnabled is only called inside the callback that runs after the location
     * permission request, which is why the lint check is suppressed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void loadContentData() {
        super.loadContentData();
        // Without Google Play Services the map cannot load, so a long toast is shown and the
        // screen closes.
        if (getPresenter().isGooglePlayServicesAvailable()) {
            SupportMapFragment mapFragment = (SupportMapFragment)
                    getChildFragmentManager().findFragmentByTag("mapFragment");

            mapFragment.getMapAsync(map -> {
                googleMap = map;
                // If no map is delivered the screen backs out; otherwise everything below is set
                // up once on the map.
                if (googleMap == null) {
                    getActivity().onBackPressed();
                } else {
                    getPermissionsInteraction().requestImportantPermission(() -> {
                        googleMap.setMyLocationEnabled(true);
                        // Returning true consumes the button press, so the map does not move by
                        // itself. Instead the user is asked whether to move the pin, or told that
                        // location services are off.
                        googleMap.setOnMyLocationButtonClickListener(() -> {
                            if (getPresenter().isLocationServicesAvailable()) {
                                showChangePinToCurrentLocationDialog();
                            } else {
                                showLocationUnavailableDialog();
                            }
                            return true;
                        });
                    }, PERMISSION.LOCATION);

                    UiSettings uiSettings = googleMap.getUiSettings();
                    uiSettings.setRotateGesturesEnabled(true);
                    uiSettings.setZoomControlsEnabled(true);

                    // A long press moves the pin to the pressed point through the presenter.
                    googleMap.setOnMapLongClickListener(latLng -> {
                        getPresenter().setLocation(latLng.latitude, latLng.longitude);
                    });

                    clusterManager = new ClusterManager<>(getContext(), googleMap);
                    clusterManager.setRenderer(new MapClusterItemRenderer(getContext(), googleMap, clusterManager));
                    // Pin taps open the bottom sheet only while the note's stored location is
                    // unchanged; the tap is consumed either way.
                    clusterManager.setOnClusterItemClickListener(item -> {
                        if (getPresenter().isNoteLocationExistWithoutChanges()) {
                            showClusterBottomSheet(item);
                        }
                        return true;
                    });

                    // ClusterManager acts as the camera-idle and marker-click listener, so it can
                    // re-cluster after camera moves and route pin taps to the item listener above.
                    googleMap.setOnCameraIdleListener(clusterManager);
                    googleMap.setOnMarkerClickListener(clusterManager);

                    if (!getPresenter().isLocationServicesAvailable()) {
                        showLocationUnavailableDialog();
                    }

                    // With an existing note location, or without location permission, the stored
                    // data is loaded. Only a note with no location and granted permission starts
                    // at the current position.
                    if (getPresenter().isNoteLocationExist()
                            || !PermissionsUtilsCompat.isLocationPermissionsGranted()) {
                        getPresenter().loadNoteLocationData();
                    } else {
                        getPresenter().primaryMoveToCurrentLocation();
                    }

                    getPresenter().loadPlacesList();

                    // The flag is flipped before the tooltip is shown, so the tooltip appears on
                    // only one map load while the stored flag holds.
                    if (!isShowedPlaceTooltip()) {
                        getPresenter().invertNeedToShowPlaceTooltip();
                        showPlaceTooltip();
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.text_for_use_map_google_services_error),
                    Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        }
    }

    private boolean isShowedPlaceTooltip() {
        return getPresenter().isShowedPlaceTooltip();
    }

    private void showPlaceTooltip() {
        // Posted with a one-second delay; getView() is read when it fires, not when it is posted.
        HandlerUtils.postDelayed(() -> {
            TooltipManager.showTooltipAsSnackbar(getView(), R.string.text_place_tooltip, R.string.text_got_it,
                    0);
        }, 1000);
    }

    private void showClusterBottomSheet(MapClusterItem item) {
        // The bottom sheet is opened for this fragment, and its result comes back through
        // onActivityResult with CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE.
        OpenFragmentManager.openChangePlaceBottomSheet(ChangePlaceFragment.this, item);
    }

    private void showChangePinToCurrentLocationDialog() {
        new MaterialDialog.Builder(getContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .positiveColorRes(R.color.primary)
                .negativeColorRes(R.color.primary)
                .positiveText(getString(R.string.text_yes))
                .negativeText(getString(R.string.text_cancel))
                .title(getString(R.string.text_move_pin_to_ypur_current_location_change_place_map_activity))
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        getPresenter().moveToCurrentLocation();
                    }
                })
                .show();
    }

    private void showLocationUnavailableDialog() {
        AppConf appConf = AppConf.get();
        // Once the user picks the neutral "never ask again" button, the stored flag stops this
        // dialog from appearing.
        if (!appConf.isLocationIsUnavailableNeverAskAgain()) {
            new MaterialDialog.Builder(getContext())
                    .title(getString(R.string.text_turn_om_location_mode))
                    .content(R.string.text_you_need_turn_on_location_services_for_find_current_location)
                    .positiveColorRes(R.color.primary)
                    .negativeColorRes(R.color.primary)
                    .positiveText(getString(R.string.text_action_bar_label_settings_activity))
                    .negativeText(R.string.text_ignore)
                    .neutralColorRes(R.color.primary)
                    .neutralText(R.string.never_ask_again)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            // Opens the system location settings screen, where the user can turn
                            // location services on.
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }

                        @Override
                        public void onNeutral(MaterialDialog dialog) {
                            super.onNeutral(dialog);
                            AppConf.get().setLocationIsUnavailableNeverAskAgain(true);
                        }
                    })
                    .show();
        }
    }

    private void openSearchPlaces() {
        // Search starts from the presenter's current location, and its result comes back under
        // SEARCH_PLACE_REQUEST_CODE.
        OpenFragmentManager.openSearchPlace(ChangePlaceFragment.this, getPresenter().getCurrentLocation());
    }

    private void changeDrawerState() {
        // Toggles by the drawer's state at call time. Opening and closing are posted 10 ms later,
        // so two quick calls can both see the old state.
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    private void openDrawer() {
        drawerLayout.postDelayed(() -> {
            drawerLayout.openDrawer(Gravity.END);
        }, 10);
    }

    /**
     * The places drawer sits on the END edge, so all drawer calls use Gravity.END.
     */
    private boolean isOpenDrawer() {
        return drawerLayout.isDrawerOpen(Gravity.END);
    }

    private void closeDrawer() {
        drawerLayout.postDelayed(() -> {
            drawerLayout.closeDrawer(Gravity.END);
        }, 10);
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void updateMapView() {
        // The map always shows one item, the current note at the presenter's LatLng. Old items are
        // cleared before it is added, and cluster() redraws.
        clusterManager.clearItems();
        clusterManager.addItem(new MapClusterItem(getCurrentNoteId(), getPresenter().getNoteLatLng()));
        clusterManager.cluster();
    }

    @Override
    public void updateWithAnimMapView() {
        clusterManager.clearItems();
        clusterManager.addItem(new MapClusterItem(getCurrentNoteId(), getPresenter().getNoteLatLng()));
        clusterManager.cluster();

        // Same redraw as updateMapView, then the camera animates to the pin at zoom level 15.
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(getPresenter().getNoteLatLng(), 15));
    }

    @Override
    public void onReminderUpdated() {
        // Reports success to the calling activity before leaving the screen.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onPlaceItemsLoaded(Set<PlaceDrawerItem> items) {
        adapter.setItems(items);
    }

    @Override
    public void onLocationDeleted() {
        getActivity().setResult(Activity.RESULT_OK);
        // Reports success but stays on screen; clear removes every marker and shape from the map.
        googleMap.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained instance outlives its view, so the toolbar reference goes with the view;
        // loadToolbarsData sets it again.
        toolbar = null;
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        // With an unsaved location change, back is consumed and the presenter saves the location.
        // Leaving then depends on a later view callback such as onReminderUpdated.
        if (getPresenter().isNoteLocationChanged()) {
            getPresenter().updateLocation();
            result = true;
        } else {
            result = super.onBackPressed();
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, as are request codes other than the two below.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case OpenFragmentManager.SEARCH_PLACE_REQUEST_CODE:
                    getPresenter().handleSearchResult(data);
                    break;
                case OpenFragmentManager.CHANGE_PLACE_BOTTOM_SHEET_REQUEST_CODE:
                    getPresenter().handleBottomSheetResult(data);
                    break;
            }
        }
    }
}
