/*
 * Lets the user place, move or delete a location reminder for one note on a map. The fragment
 * reads the note id from its arguments and hosts a map child fragment. Once the map is ready, it
 * asks the presenter either to center on the user's current position or to load the stored
 * reminder, and also to load a list of saved places for the side drawer. Long press, drawer picks
 * and search results all go to the presenter. The presenter's results come back through
 * updateMapView, updateWithAnimMapView, onPlaceItemsLoaded and the updated or deleted callbacks.
 * Changes are saved only when back is pressed and the presenter reports them as changed.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.reminder.place;

import ablack13.blackhole_core.utils.DeviceUtils;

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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.taldevo.nimbusnote.material.v3.adapters.ReminderObjAdapter;
import com.taldevo.nimbusnote.material.v3.utils.ThemeUtils;
import com.taldevo.nimbusnote.material.v3.utils.TooltipManager;
import com.taldevo.nimbusnote.material.v4.callbacks.interactions.ToolbarShadowInteraction;
import com.taldevo.nimbusnote.material.v4.db.tables.ReminderObj;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.utils.AppConf;
import com.taldevo.nimbusnote.utils.PermissionsUtilsCompat;
import com.taldevo.nimbusnote.utils.permission.PERMISSION;

import java.util.List;

/**
 * The presenter owns the reminder state: the pin, its label and the changed flag. The fragment
 * only draws that state and forwards user actions to it.
 */
public class PlaceReminderFragment extends BaseFragment<PlaceReminderView, PlaceReminderPresenter> implements PlaceReminderView {

    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;

    private ReminderObjAdapter adapter;
    private GoogleMap googleMap;
    private ToolbarLayoutView toolbar;

    private View llToolbarLayout;
    private TextView tvAddress;

    /**
     * Stays null until read from the arguments; onCreate leaves the screen when it is still null
     * afterwards.
     */
    private String noteGlobalId;
    /**
     * Shared by newInstance and addExtrasToBaseIntent, so an intent extra and a fragment argument
     * carry the id under the same key.
     */
    private static final String ARG_NOTE_GLOBAL_ID = "arg_note_global_id";

    @NonNull
    @Override
    public PlaceReminderPresenter createPresenter() {
        return new PlaceReminderPresenterImpl();
    }

    public static PlaceReminderFragment newInstance(String noteGlobalId) {
        PlaceReminderFragment fragment = new PlaceReminderFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NOTE_GLOBAL_ID, noteGlobalId);
        fragment.setArguments(args);
        return fragment;
    }

    public static void addExtrasToBaseIntent(Intent baseIntent, String noteGlobalId){
        baseIntent.putExtra(ARG_NOTE_GLOBAL_ID, noteGlobalId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id the screen leaves at once. The view is still built afterwards, so the
        // adapter initUI uses is created either way.
        if(!getExtrasFromArguments())
            getActivity().onBackPressed();
        adapter = new ReminderObjAdapter();
    }

    /**
     * Returns true only when arguments exist and hold a non-null id; without arguments the field
     * keeps whatever value it already had.
     */
    private boolean getExtrasFromArguments() {
        if (getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_GLOBAL_ID);
        }
        return noteGlobalId != null;
    }

    @Override
    public void initUI(View rootView) {
        FragmentManager fm = getChildFragmentManager();
        // Looking up by tag reuses a map fragment the child manager already holds, so a second map
        // is not added on top of it.
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.fl_map, mapFragment, "mapFragment");
            ft.commit();
            // Runs the add at once, so the findFragmentByTag lookup in loadContentData finds the
            // map instead of getting null.
            fm.executePendingTransactions();
        }

        drawerLayout = rootView.findViewById(R.id.drawer_layout);
        llToolbarLayout = rootView.findViewById(R.id.ll_address_text_container);
        tvAddress = rootView.findViewById(R.id.tv_text_address);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // A saved place from the drawer moves the pin with a camera move, then the drawer closes.
        adapter.setClickListener(reminderObj -> {
            getPresenter().setLocation(reminderObj.realmGet$lat(), reminderObj.realmGet$lng(), true);
            closeDrawer();
        });
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_location_reminder;
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        DeviceUtils.setStatusBarColor(getContext(), R.color.grey_dark_primary_color_light);
        ((ToolbarShadowInteraction)getContext()).getToolbarShadow().setVisibility(View.GONE);
        toolbar = ((ActualToolbarsInteraction)getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbar.setBackgroundResource(R.color.grey_primary_color_light);
        // The done button marks the reminder changed only when a pin exists, so the back handling
        // saves it; with no pin it just leaves.
        toolbar.setNavigation(R.drawable.ic_actionbar_donewhite, ()->{
            if(getPresenter().getReminderLatLng() != null)
                getPresenter().setIsReminderChanged(true);
            getActivity().onBackPressed();
        });
        // Removes earlier items first, so running this again does not add the menu a second time.
        toolbar.clearMenu();
        toolbar.setMenu(R.menu.menu_place_reminder, item -> {

            switch (item.getItemId()) {
                case R.id.menu_delete:
                    deleteReminder();
                    break;
                case R.id.menu_search:
                    openSearchPlaces();
                    break;
                case R.id.menu_places_list:
                    changeDrawerState();
                    break;
            }
        });
        MenuItem deleteItem = toolbar.getMenu().findItem(R.id.menu_delete);
        // Delete is offered only for a reminder that already exists.
        deleteItem.setVisible(getPresenter().isReminderExist());
    }

    /**
     * Sets the delete item's visibility to match isReminderExist each time, rather than flipping
     * its current state.
     */
    private void invertToolbarDeleteItemVisibility() {
        MenuItem itemDelete = toolbar.getMenu().findItem(R.id.menu_delete);
        if(getPresenter().isReminderExist()) {
            itemDelete.setVisible(true);
        } else {
            itemDelete.setVisible(false);
        }
    }

    /**
     * On tablets the label goes into the toolbar title. On phones a separate address strip is
     * shown at 56 dp or collapsed to height 0 when there is no pin.
     */
    private void updateToolbarLabel() {
        if(isTablet()) {
            if(getPresenter().getReminderLatLng() != null)
                toolbar.setTitle(getPresenter().getReminderLabel());
            else
                toolbar.setTitle("");
        } else {
            ViewGroup.LayoutParams params = llToolbarLayout.getLayoutParams();
            if(getPresenter().getReminderLatLng() != null) {
                params.height = DeviceUtils.getRealPixelsFromDp(56);
                tvAddress.setText(getPresenter().getReminderLabel());
            } else
                params.height = 0;
            llToolbarLayout.setLayoutParams(params);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public void loadContentData() {
        super.loadContentData();
        // Without Play services the map cannot run, so a toast is shown and the screen is left.
        if (getPresenter().isGooglePlayServicesAvailable()) {
            SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
                    .findFragmentByTag("mapFragment");

            mapFragment.getMapAsync((GoogleMap map) -> {
                googleMap = map;
                // A null map leaves the screen instead of building on it.
                if (googleMap == null)
                    getActivity().onBackPressed();
                else {
                    // The my-location layer is enabled only once location permission is granted.
                    // The button listener returns true, so it replaces the default camera jump
                    // with a dialog, or with a settings prompt when location services are off.
                    getPermissionsInteraction().requestImportantPermission(()->{
                        googleMap.setMyLocationEnabled(true);
                        googleMap.setOnMyLocationButtonClickListener(() -> {
                            if(getPresenter().isLocationServicesAvailable())
                                showChangePinToCurrentLocationDialog();
                            else
                                showLocationUnavailableDialog();
                            return true;
                        });
                    }, PERMISSION.LOCATION);
                    UiSettings uiSettings = googleMap.getUiSettings();

                    uiSettings.setRotateGesturesEnabled(true);

                    uiSettings.setZoomControlsEnabled(true);
                    // Prompts for location settings while loading; that dialog itself stays hidden
                    // once the user has chosen never ask again.
                    if(!getPresenter().isLocationServicesAvailable())
                        showLocationUnavailableDialog();
                    // A new reminder with location permission starts at the current position. An
                    // existing reminder, or a new one without permission, loads the stored data
                    // instead.
                    if(!getPresenter().isReminderExist() && PermissionsUtilsCompat.isLocationPermissionsGranted())
                        getPresenter().primaryMoveToCurrentLocation();
                    else
                        getPresenter().loadReminderData();

                    getPresenter().loadRemindersList();

                    // Long press uses the two-argument setLocation, which carries no camera-move
                    // flag.
                    googleMap.setOnMapLongClickListener(latLng -> getPresenter().setLocation(latLng.latitude, latLng.longitude));

                    // The flag is flipped before the tooltip is shown. Starting from not shown,
                    // later loads find it set and skip the tooltip.
                    if (!isShowedPlaceTooltip()) {
                        getPresenter().invertShowedPlaceReminderTooltip();
                        showPlaceTooltip();
                    }
                }
            });
        } else {
            Toast.makeText(getContext(), getString(R.string.text_for_use_map_google_services_error), Toast.LENGTH_LONG).show();
            getActivity().onBackPressed();
        }
    }

    private boolean isShowedPlaceTooltip() {
        return getPresenter().isShowedPlaceReminderTooltip();
    }

    private void showPlaceTooltip() {
        // Waits 1000 ms; getView() is read when the delayed task runs, not when it is posted.
        HandlerUtils.postDelayed(() ->
                TooltipManager.showTooltipAsSnackbar(getView(), R.string.text_place_tooltip, R.string.text_got_it, 0), 1000);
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
                }).show();
    }

    private void showLocationUnavailableDialog() {
        // Skipped once the stored never-ask flag is set. The neutral button sets that flag, and
        // the positive button opens the system location settings.
        if(!AppConf.get().isLocationIsUnavailableNeverAskAgain()) {
        new MaterialDialog.Builder(getContext())
                .title(getString(R.string.text_turn_om_location_mode))
                .content(R.string.text_you_need_turn_on_location_services_for_useplacereminders)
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
                        startActivity(new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                    @Override
                    public void onNeutral(MaterialDialog dialog) {
                        super.onNeutral(dialog);
                        AppConf.get().setLocationIsUnavailableNeverAskAgain(true);
                    }
                }).show();}
    }

    private void openSearchPlaces() {
        // The search result comes back through onActivityResult under SEARCH_PLACE_REQUEST_CODE.
        OpenFragmentManager.openSearchPlace(this, getPresenter().getCurrentLocation());
    }

    private void deleteReminder() {
        getPresenter().deleteReminder();
    }

    /**
     * Toggles from the drawer's state right now. Opening and closing are posted 10 ms later, so a
     * check made just after a toggle still sees the old state.
     */
    private void changeDrawerState() {
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    private void openDrawer() {
        drawerLayout.postDelayed(()->{
            drawerLayout.openDrawer(Gravity.END);
        }, 10);
    }

    private boolean isOpenDrawer() {
        boolean isOpened = drawerLayout.isDrawerOpen(Gravity.END);
        return isOpened;
    }

    private void closeDrawer() {
        drawerLayout.postDelayed(()->{
            drawerLayout.closeDrawer(Gravity.END);
        }, 10);
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    @Override
    public void updateMapView() {
        // Clearing first keeps at most one marker on the map. With no coordinates the map stays
        // empty, and the toolbar label and delete item are left as they were.
        googleMap.clear();
        LatLng reminderCoordinates = getPresenter().getReminderLatLng();

        if (reminderCoordinates != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(reminderCoordinates)
                    .snippet(getCurrentNoteId())
                    .icon(BitmapDescriptorFactory.defaultMarker(205.0F)));
            invertToolbarDeleteItemVisibility();
            updateToolbarLabel();
        }
    }

    @Override
    public void updateWithAnimMapView() {
        // Same drawing as updateMapView, but the camera animates to zoom 15 around the pin.
        googleMap.clear();
        LatLng reminderCoordinates = getPresenter().getReminderLatLng();

        if (reminderCoordinates != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(reminderCoordinates)
                    .snippet(getCurrentNoteId())
                    .icon(BitmapDescriptorFactory.defaultMarker(205.0F)));
            // The toolbar is updated only in onFinish. An animation that is cancelled, for example
            // by a user gesture, leaves the delete item and label unchanged.
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(reminderCoordinates, 15), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    invertToolbarDeleteItemVisibility();
                    updateToolbarLabel();
                }

                @Override
                public void onCancel() {}
            });
        }
    }

    @Override
    public void onReminderUpdated() {
        // Sets RESULT_OK before leaving, so the calling activity sees the saved change.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onReminderDeleted() {
        // Reports deletion the same way as an update: RESULT_OK, then back.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public void onPlaceItemsLoaded(List<ReminderObj> items) {
        adapter.setItems(items);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        toolbar = null;
    }

    @Override
    public boolean onBackPressed() {
        boolean handled;
        // Before the view exists there is no presenter and nothing to save.
        if (getPresenter() != null && getPresenter().isReminderChanged()) {
            getPresenter().updateReminder();
            handled = true;
        } else {
            handled = super.onBackPressed();
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only successful results are handled, and only the place-search request code. Its Intent
        // is passed unchanged to the presenter.
        if(resultCode == Activity.RESULT_OK) {

            switch (requestCode) {
                case OpenFragmentManager.SEARCH_PLACE_REQUEST_CODE:

                    getPresenter().handleSearchResult(data);
                    break;
            }

        }
    }

}
