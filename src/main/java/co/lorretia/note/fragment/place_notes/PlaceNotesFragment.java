/*
 * Shows the notes behind one map marker or cluster. The static helpers put the coordinates and an
 * item list into an intent, getDataFromArgs reads them back from the fragment arguments, and the
 * presenter reads them through the PlaceNotesView getters. loadToolbarsData asks the presenter for
 * the place address and loadContentData asks for the note list. The answers come back through
 * onPlaceAddressLoaded and onListDataLoaded. A RESULT_OK from an opened note is passed on to the
 * host activity and starts a fresh list load.
 */
package co.lorretia.note.fragment.place_notes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import co.lorretia.core.interaction.ToolbarShadowInteraction;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.core.utils.StringUtils;
import co.lorretia.note.adapter.base.LazyRecyclerBaseV2Adapter;
import co.lorretia.note.adapter.beans.OrderedCollection;
import co.lorretia.note.adapter.notes.NotesListAdapter;
import co.lorretia.note.db.tables.NoteObj;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.map.MapClusterItem;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.bvblogic.nimbusnote.R;
import com.google.maps.android.clustering.Cluster;

import java.util.ArrayList;
import java.util.List;

public class PlaceNotesFragment extends BasePanelFragment<PlaceNotesView, PlaceNotesPresenter>
        implements PlaceNotesView {

    /**
     * Keys shared by the addExtrasToBaseIntent helpers, which write them, and getDataFromArgs,
     * which reads them back.
     */
    private static final String ARG_CLUSTER_ITEMS_SERIALIZABLE = "arg_map_item_serializable";
    private static final String ARG_LATITUDE = "arg_latitude";
    private static final String ARG_LONGITUDE = "arg_longitude";

    /**
     * Item list and coordinates taken from the arguments in onCreate; the presenter reads them
     * through getMapClusterItems, getLatitude and getLongitude.
     */
    private List<MapClusterItem> items;
    private double latitude;
    private double longitude;

    private TextView tvLocationAddress;
    private RecyclerView recyclerView;
    private View llLocationAddressContainer;

    /**
     * Created in onCreate only when the arguments held an item list; initUI attaches it to the
     * RecyclerView and onListDataLoaded fills it.
     */
    private NotesListAdapter adapter;


    /**
     * Wraps the single item in a one-element ArrayList, so the receiving side reads the same list
     * extra as it does for a cluster; ArrayList is Serializable, which this putExtra overload
     * needs. The coordinates are the item's own position.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, MapClusterItem item) {
        ArrayList<MapClusterItem> items = new ArrayList<>();
        items.add(item);
        baseIntent.putExtra(ARG_LATITUDE, item.getPosition().latitude);
        baseIntent.putExtra(ARG_LONGITUDE, item.getPosition().longitude);
        baseIntent.putExtra(ARG_CLUSTER_ITEMS_SERIALIZABLE, items);
    }

    /**
     * Copies the cluster's items into an ArrayList and stores the cluster's position, not any
     * single item's, as the coordinates.
     */
    public static void addExtrasToBaseIntent(Intent baseIntent, Cluster<MapClusterItem> cluster) {
        ArrayList<MapClusterItem> items = new ArrayList<>(cluster.getItems());
        baseIntent.putExtra(ARG_LATITUDE, cluster.getPosition().latitude);
        baseIntent.putExtra(ARG_LONGITUDE, cluster.getPosition().longitude);
        baseIntent.putExtra(ARG_CLUSTER_ITEMS_SERIALIZABLE, items);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no item list in the arguments there is nothing to show, so the fragment leaves
        // through the activity's back action instead of creating the adapter.
        if (!getDataFromArgs())
            getActivity().onBackPressed();
        else
            adapter = new NotesListAdapter(getContext(), null, null);
    }

    /**
     * Returns true only when an item list was found. Without arguments, items keeps whatever value
     * it already had; a missing coordinate key reads as 0.0, which is Bundle.getDouble's default.
     */
    private boolean getDataFromArgs() {
        if (getArguments() != null) {
            // Unchecked cast: the value is taken to be the ArrayList of MapClusterItem written
            // under this key by addExtrasToBaseIntent.
            items = (List<MapClusterItem>) getArguments().getSerializable(ARG_CLUSTER_ITEMS_SERIALIZABLE);
            latitude = getArguments().getDouble(ARG_LATITUDE);
            longitude = getArguments().getDouble(ARG_LONGITUDE);
        }
        return items != null;
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_detail_note_by_place;
    }

    @Override
    public void initUI(View rootView) {
        tvLocationAddress = rootView.findViewById(R.id.tv_location_address);
        recyclerView = rootView.findViewById(R.id.recyclerView);
        llLocationAddressContainer = rootView.findViewById(R.id.ll_location_address_container);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        // The list is view-only: selection is turned off and only a single click does anything,
        // while the double- and long-click handlers below are empty.
        adapter.setSelectionModeEnabled(false);

        adapter.setItemClickListener(new LazyRecyclerBaseV2Adapter.OnDoubleClickListener<NoteObj>() {
            // Opens a standalone preview for the note's global id; onActivityResult reloads the
            // list whenever a RESULT_OK arrives.
            @Override
            public void onItemSingleClickListener(NoteObj item) {
                // open note
                OpenFragmentManager.openPreviewStandalone(PlaceNotesFragment.this, item.getGlobalId());
            }

            @Override
            public void onItemDoubleClickListener(NoteObj item) {

            }

            @Override
            public void onItemLongClickListener(NoteObj item) {

            }
        });
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // Casting the context needs the host activity to implement ToolbarShadowInteraction; its
        // toolbar shadow is hidden on this screen.
        DeviceUtils.setStatusBarColor(getContext(), R.color.grey_dark_primary_color_dark);
        ((ToolbarShadowInteraction) getContext()).getToolbarShadow().setVisibility(View.GONE);
        toolbar1.setBackgroundColor(getResources().getColor(R.color.grey_primary_color_light));
        toolbar1.setTitle(R.string.text_notes);
        toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
        // The address is requested each time the toolbars are set up; the presenter caches the
        // first result, so later calls do not repeat the lookup.
        getPresenter().loadPlaceAddress();
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public PlaceNotesPresenter createPresenter() {
        return new PlaceNotesPresenterImpl();
    }

    @Override
    public void onPlaceAddressLoaded(String address) {
        // An empty or whitespace-only address hides the whole address row instead of showing a
        // blank label.
        if (StringUtils.isNotEmptyWithTrim(address)) {
            llLocationAddressContainer.setVisibility(View.VISIBLE);
            tvLocationAddress.setText(address);
        } else
            llLocationAddressContainer.setVisibility(View.GONE);
    }

    @Override
    public void onListDataLoaded(OrderedCollection<NoteObj> items) {
        adapter.setNotes(recyclerView, -1, -1, items);
    }

    /**
     * Read by the presenter: loadList turns these items into a set of note ids, and
     * loadPlaceAddress looks up a label for the two coordinates below.
     */
    @Override
    public List<MapClusterItem> getMapClusterItems() {
        return items;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result is acted on. It is forwarded to the host activity, so the
        // screen that opened this one also gets RESULT_OK, and the note list is loaded again.
        if (resultCode == Activity.RESULT_OK) {
            getActivity().setResult(Activity.RESULT_OK);
            getPresenter().loadList();
        }
    }
}
