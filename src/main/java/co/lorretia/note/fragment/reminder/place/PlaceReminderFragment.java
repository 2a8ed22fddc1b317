/*
 * Lets the user place, move, save or delete one location reminder for a note on a Google map. The
 * fragment is the view half of a presenter pair. It builds the map, toolbar and drawer, and
 * forwards long presses, search results, drawer picks and the my-location button to
 * PlaceReminderPresenter. It redraws when the presenter calls updateMapView or
 * updateWithAnimMapView. The note id is read from the arguments in onCreate, and every presenter
 * lookup depends on it. Leaving with a pending change goes through two permission prompts and a
 * save; the presenter then calls onReminderUpdated or onReminderDeleted, which finish with
 * RESULT_OK.
 */
package co.lorretia.note.fragment.reminder.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.PermissionsUtils;
import co.lorretia.core.utils.ThemeUtils;
import co.lorretia.note.adapter.ReminderObjAdapter;
import co.lorretia.note.db.tables.ReminderObj;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.AppConf;
import co.lorretia.note.utils.permission.PERMISSION;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.snackbar.Snackbar;

import java.util.List;

public class PlaceReminderFragment extends BaseFragment<PlaceReminderView, PlaceReminderPresenter> implements PlaceReminderView {

    /**
     * Key shared by the fragment arguments from newInstance and the intent extra written by
     * addExtrasToBaseIntent.
     */
    private final static String ARG_NOTE_GLOBAL_ID = "arg_note_global_id";

    /**
     * Phone-only row that holds tvAddress; updateToolbarLabel shows or hides it by setting its
     * height to 56 dp or 0.
     */
    private View llToolbarLayout;
    private TextView tvAddress;
    private DrawerLayout drawerLayout;
    private RecyclerView recyclerView;
    private ReminderObjAdapter adapter;
    /**
     * Id of the note the reminder belongs to; when it is null, onCreate leaves the screen.
     */
    private String noteGlobalId;
    /**
     * Toolbar borrowed from the activity in loadToolbarsData and cleared in onDestroyView, so the
     * fragment stops holding it once its view is gone.
     */
    private ToolbarLayoutView toolbar;
    /**
     * Assigned in the getMapAsync callback of loadContentData; updateMapView and
     * updateWithAnimMapView draw on it.
     */
    private GoogleMap googleMap;

    @Override
    public PlaceReminderPresenter createPresenter() {
        return new PlaceReminderPresenterImpl();
    }

    /**
     * Builds the fragment with the note id in its arguments, which is where getExtrasFromArguments
     * looks for it.
     */
    public static PlaceReminderFragment newInstance(String noteId) {
        PlaceReminderFragment f = new PlaceReminderFragment();
        Bundle bundel = new Bundle();
        bundel.putString(ARG_NOTE_GLOBAL_ID, noteId);
        f.setArguments(bundel);
        return f;
    }

    /**
     * Puts the note id on an intent under the same key the arguments use.
     */
    public static void addExtrasToBaseIntent(Intent intent, String noteId) {
        intent.putExtra(ARG_NOTE_GLOBAL_ID, noteId);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a note id the screen leaves at once. The view is still built afterwards, so the
        // adapter initUI uses is created first.
        adapter = new ReminderObjAdapter();
        if(!getExtrasFromArguments()) {
            getActivity().onBackPressed();
            return;
        }
    }

    /**
     * Returns false when there are no arguments or they hold no note id; on true, noteGlobalId is
     * set.
     */
    private boolean getExtrasFromArguments() {
        if(getArguments() != null) {
            noteGlobalId = getArguments().getString(ARG_NOTE_GLOBAL_ID);
        }
        return noteGlobalId != null;
    }

    @Override
    public void initUI(View v) {
        FragmentManager childFragmentManager = getChildFragmentManager();

        // The map fragment is looked up by tag first, so a re-created view reuses the one the
        // child manager already holds instead of adding a second.
        SupportMapFragment mapFragment = (SupportMapFragment) childFragmentManager.findFragmentByTag("mapFragment");
        if (mapFragment == null) {
            mapFragment = SupportMapFragment.newInstance();
            FragmentTransaction fragmentTransaction = childFragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_map, mapFragment, "mapFragment");
            fragmentTransaction.commit();
            // Runs the add right away, so the lookup by the same tag in loadContentData finds the
            // map fragment.
            childFragmentManager.executePendingTransactions();
        }

        drawerLayout = v.findViewById(R.id.drawer_layout);
        llToolbarLayout = v.findViewById(R.id.ll_address_text_container);
        tvAddress = v.findViewById(R.id.tv_text_address);

        recyclerView = v.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // Picking a saved place in the drawer moves the pin there with the camera animation, then
        // closes the drawer.
        adapter.setClickListener(obj -> {
            getPresenter().setLocation(obj.realmGet$lat(), obj.realmGet$lng(), true);
            closeDrawer();
        });
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        DeviceUtils.setStatusBarResColor(getContext(), R.color.grey_dark_primary_color_light);
        ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.GONE);
        // The activity supplies its toolbars, and the first standalone one serves this screen.
        toolbar = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbar.setBackgroundResource(R.color.grey_primary_color_light);
        // The done button marks any placed pin as changed, even one loaded unchanged from storage,
        // so that onBackPressed, which checks isReminderChanged, saves it. With no pin the flag is
        // left as it is.
        toolbar.setNavigation(R.drawable.ic_done, () -> {
            if (getPresenter().getReminderLatLng() != null) {
                getPresenter().setIsReminderChanged(true);
            }
            getActivity().onBackPressed();
        });
        // Clears whatever menu the shared toolbar held before this screen's menu is set.
        toolbar.clearMenu();
        toolbar.setMenu(R.menu.menu_place_reminder, item -> {
            switch (item.getItemId()) {
                case R.id.menu_places_list:
                    changeDrawerState();
                    break;
                case R.id.menu_search:
                    openSearchPlaces();
                    break;
                case R.id.menu_delete:
                    deleteReminder();
                    break;
            }
        });
        // Delete is offered only when isReminderExist reports a stored reminder or a pending
        // change.
        toolbar.getMenu().findItem(R.id.menu_delete).setVisible(getPresenter().isReminderExist());
    }

    /**
     * Sets the delete item visible exactly when isReminderExist is true, whatever its state
     * before.
     */
    private void invertToolbarDeleteItemVisibility() {
        MenuItem deleteItem = toolbar.getMenu().findItem(R.id.menu_delete);
        if (getPresenter().isReminderExist()) {
            deleteItem.setVisible(true);
        } else {
            deleteItem.setVisible(false);
        }
    }

    /**
     * On tablets the label goes into the toolbar title, or an empty title when there is no pin. On
     * phones the address row is opened to 56 dp with the label, or collapsed to zero height when
     * there is no pin; the old text stays in the collapsed row.
     */
    private void updateToolbarLabel() {
        if (isTablet()) {
            if (getPresenter().getReminderLatLng() != null) {
                toolbar.setTitle(getPresenter().getReminderLabel());
            } else {
                toolbar.setTitle("");
            }
        } else {
            ViewGroup.LayoutParams layoutParams = llToolbarLayout.getLayoutParams();
            if (getPresenter().getReminderLatLng() != null) {
                layoutParams.height = DeviceUtils.getRealPixelsFromDp(56);
                tvAddress.setText(getPresenter().getReminderLabel());
            } else {
                layoutParams.height = 0;
            }
            llToolbarLayout.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        // Without Play Services the map cannot be used, so the else branch shows a toast and
        // leaves.
        if (getPresenter().isGooglePlayServicesAvailable()) {
            SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag("mapFragment");
            supportMapFragment.getMapAsync(googleMap -> {
                this.googleMap = googleMap;

                // If no map is delivered, the screen is left.
                if (googleMap != null) {

                    // The my-location layer is turned on only after the location permission is
                    // granted. The button handler returns true, which stops the map's own camera
                    // move. It then either asks whether to move the pin to the current location,
                    // or explains that location services are off.
                    getPermissionsInteraction().requestImportantPermission(() -> {
                        PlaceReminderFragment.this.googleMap.setMyLocationEnabled(true);
                        PlaceReminderFragment.this.googleMap.setOnMyLocationButtonClickListener(() -> {
                            if (getPresenter().isLocationServicesAvailable()) {
                                showChangePinToCurrentLocationDialog();
                            } else {
                                showLocationUnavailableDialog();
                            }
                            return true;
                        });
                    }, PERMISSION.LOCATION);

                    UiSettings uiSettings = PlaceReminderFragment.this.googleMap.getUiSettings();
                    uiSettings.setRotateGesturesEnabled(true);
                    uiSettings.setZoomControlsEnabled(true);

                    // Warns on each visit while location services are off, unless the user chose
                    // never ask again.
                    if (!getPresenter().isLocationServicesAvailable()) {
                        showLocationUnavailableDialog();
                    }

                    // A stored reminder, or missing location permission, loads the stored pin;
                    // otherwise a new reminder starts at the device location. Example: on a first
                    // visit with permission granted and nothing stored,
                    // primaryMoveToCurrentLocation runs.
                    if (getPresenter().isReminderExist() || !PermissionsUtils.isLocationPermissionsGranted()) {
                        getPresenter().loadReminderData();
                    } else {
                        getPresenter().primaryMoveToCurrentLocation();
                    }

                    // The drawer list is loaded in both cases.
                    getPresenter().loadRemindersList();

                    // A long press moves the pin without camera animation, through the
                    // two-argument setLocation.
                    PlaceReminderFragment.this.googleMap.setOnMapLongClickListener(lng -> getPresenter().setLocation(lng.latitude, lng.longitude));
                    // Shown only when the presenter reports false; before it is shown, the
                    // presenter stores the negation of that value through
                    // setShowedPlaceReminderTooltip.
                    if (!isShowedPlaceTooltip()) {
                        getPresenter().invertShowedPlaceReminderTooltip();
                        showPlaceTooltip();
                    }
                } else {
                    getActivity().onBackPressed();
                }
            });

        } else {
            Toast.makeText(getContext(), getString(R.string.text_for_use_map_google_services_error),
                    Toast.LENGTH_LONG).show();
            // The back press runs 500 ms after the toast is queued.
            HandlerUtils.postDelayed(() -> getActivity().onBackPressed(), 500);
        }
    }

    private boolean isShowedPlaceTooltip() {
        return getPresenter().isShowedPlaceReminderTooltip();
    }

    /**
     * The snackbar is anchored on tvAddress and stays until it is dismissed.
     */
    private void showPlaceTooltip() {
        SnackCompat.getInstance(tvAddress, R.string.text_place_tooltip)
                .setAction(R.string.text_got_it)
                .setLength(Snackbar.LENGTH_INDEFINITE)
                .show();
    }

    /**
     * Yes asks the presenter for a fresh fix and moves the pin there with animation, which marks
     * the reminder changed; Cancel only closes the dialog.
     */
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

    /**
     * Skipped entirely once never ask again was chosen. Settings opens the system location
     * settings, Ignore just closes, and never ask again stores the flag in AppConf for later
     * visits.
     */
    private void showLocationUnavailableDialog() {
        if (!AppConf.get().isLocationIsUnavailableNeverAskAgain()) {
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

    /**
     * Passes the last known location to the search screen; results are handled in onActivityResult
     * under SEARCH_PLACE_REQUEST_CODE.
     */
    private void openSearchPlaces() {
        OpenFragmentManager.openSearchPlace(this, getPresenter().getCurrentLocation());
    }

    /**
     * The presenter removes the stored reminder and then calls onReminderDeleted.
     */
    private void deleteReminder() {
        getPresenter().deleteReminder();
    }

    /**
     * Toggles the end-side drawer that holds the saved places list.
     */
    private void changeDrawerState() {
        if (isOpenDrawer()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Opening and closing are posted to the drawer with a 10 ms delay instead of running inside
     * the current menu or item callback.
     */
    private void openDrawer() {
        drawerLayout.postDelayed(() -> drawerLayout.openDrawer(Gravity.END), 10);
    }

    private boolean isOpenDrawer() {
        return drawerLayout.isDrawerOpen(Gravity.END);
    }

    private void closeDrawer() {
        drawerLayout.postDelayed(() -> drawerLayout.closeDrawer(Gravity.END), 10);
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_location_reminder;
    }

    @Override
    public String getCurrentNoteId() {
        return noteGlobalId;
    }

    /**
     * Redraws without moving the camera. clear removes every marker first, so one pin at most is
     * shown. With no pin the map is left empty and the toolbar is not touched.
     */
    @Override
    public void updateMapView() {
        googleMap.clear();
        LatLng latLng = getPresenter().getReminderLatLng();
        if (latLng != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .snippet(getCurrentNoteId())
                    .icon(BitmapDescriptorFactory.defaultMarker(205.0F)))
            ;
            invertToolbarDeleteItemVisibility();
            updateToolbarLabel();
        }
    }

    /**
     * The same redraw, plus an animated move to zoom level 15 on the pin. The toolbar is refreshed
     * only when the animation finishes, so a cancelled animation leaves the toolbar as it was.
     */
    @Override
    public void updateWithAnimMapView() {
        googleMap.clear();
        LatLng latLng = getPresenter().getReminderLatLng();
        if (latLng != null) {
            googleMap.addMarker(new MarkerOptions()
                    .position(latLng)
                    .snippet(getCurrentNoteId())
                    .icon(BitmapDescriptorFactory.defaultMarker(205.0F)));
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15), new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    invertToolbarDeleteItemVisibility();
                    updateToolbarLabel();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Called after a save. RESULT_OK tells the caller the reminder changed. The presenter has
     * already cleared its changed flag, so this back press is not caught again by the save path in
     * onBackPressed.
     */
    @Override
    public void onReminderUpdated() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    /**
     * The same exit, after the reminder was deleted; the presenter has also cleared the changed
     * flag here.
     */
    @Override
    public void onReminderDeleted() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    /**
     * Fills the drawer list with the result of loadRemindersList.
     */
    @Override
    public void onPlaceItemsLoaded(List<ReminderObj> list) {
        adapter.setItems(list);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        toolbar = null;
    }

    @Override
    public boolean onBackPressed() {
        // A pending change is saved first and the back press is consumed: the permission to show
        // the reminder's notification is asked, then, in a request of its own as Android 11+
        // requires, the background location its geofence needs, and the pin is saved whatever the
        // answers. onReminderUpdated triggers the real exit once the save completes. Before the
        // view exists there is no presenter and nothing to save.
        if (getPresenter() != null && getPresenter().isReminderChanged()) {
            getPermissionsInteraction().requestNotImportantPermissions(() -> getPermissionsInteraction().requestNotImportantPermissions(() -> getPresenter().updateReminder(), PERMISSION.BACKGROUND_LOCATION), PERMISSION.NOTIFICATIONS);
            return true;
        } else {
            return super.onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is handled; data may still be null, and handleSearchResult
        // ignores that.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // result of the place search screen
                case OpenFragmentManager.SEARCH_PLACE_REQUEST_CODE:
                    getPresenter().handleSearchResult(data);
                    break;
                default:
                    break;
            }
        }
    }

}
