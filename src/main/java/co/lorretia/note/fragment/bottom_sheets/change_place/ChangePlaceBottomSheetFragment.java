/*
 * Bottom sheet that lists the notes behind one map cluster item or a group of them, and lets the
 * user open a note's preview or clear that note's location. The arguments fill items, which the
 * presenter reads both to load the list and to find the cluster item whose location was removed.
 * The adapter is built in onCreate, before initUI wires its click listener and attaches it. After
 * a deletion the sheet dismisses. On back press it reports to the target fragment, attaching the
 * removed cluster item under EXTRA_CLUSTER when there is one.
 */
package co.lorretia.note.fragment.bottom_sheets.change_place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

import co.lorretia.core.ui.base.fragment.BaseBottomSheetFragment;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.note.adapter.ChangePlacesBottomSheetAdapter;
import co.lorretia.note.adapter.model.NoteBottomSheetItem;
import co.lorretia.note.fragment.OpenFragmentManager;
import co.lorretia.note.utils.map.MapClusterItem;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;

public class ChangePlaceBottomSheetFragment extends BaseBottomSheetFragment<ChangePlaceView, ChangePlacePresenter> implements ChangePlaceView {

    /**
     * Argument keys for a list of cluster items and for a single one; getDataFromArguments checks
     * the single-item key first.
     */
    private static final String ARG_ITEMS_SERIALIZABLE = "arg_items_serializable";
    private static final String ARG_ITEM_SERIALIZABLE = "arg_item_serializable";

    /**
     * Result extra key under which onBackPressed returns the cluster item whose note location was
     * cleared.
     */
    public static final String EXTRA_CLUSTER = "extra_cluster";

    private RecyclerView recyclerView;
    private ChangePlacesBottomSheetAdapter adapter;

    /**
     * A single-item argument is wrapped in a one-element list, so the presenter reads a list in
     * both cases.
     */
    private List<MapClusterItem> items;

    @Override
    public ChangePlacePresenter createPresenter() {
        return new ChangePlacePresenterImpl();
    }

    public static ChangePlaceBottomSheetFragment newInstance(MapClusterItem item) {
        ChangePlaceBottomSheetFragment fragment = new ChangePlaceBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_ITEM_SERIALIZABLE,item);
        fragment.setArguments(bundle);
        return fragment;
    }

    public static ChangePlaceBottomSheetFragment newInstance(ArrayList<MapClusterItem> items) {
        ChangePlaceBottomSheetFragment fragment = new ChangePlaceBottomSheetFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable(ARG_ITEMS_SERIALIZABLE,items);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no items the sheet closes through the activity's back handling and returns before
        // the adapter is created.
        if (!getDataFromArguments()) {
            getActivity().onBackPressed();
            return;
        }
        adapter = new ChangePlacesBottomSheetAdapter(getContext());
    }

    /**
     * Returns true once items is set, taken from the single-item key if present and otherwise from
     * the list key. Returns false when there are no arguments or neither key holds a value.
     */
    private boolean getDataFromArguments() {
        if (getArguments() != null) {
            MapClusterItem item = (MapClusterItem)getArguments().getSerializable(ARG_ITEM_SERIALIZABLE);
            if (item != null) {
                items = new ArrayList<>();
                items.add(item);
            } else {
                items = (List<MapClusterItem>)getArguments().getSerializable(ARG_ITEMS_SERIALIZABLE);
            }
        }
        return items != null;
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_bottom_sheet_change_place;
    }


    @Override
    public void initUI(View rootView) {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        adapter.setItemClickListener(new ChangePlacesBottomSheetAdapter.OnPlacesItemClickListener() {
            @Override
            public void onItemClicked(NoteBottomSheetItem item) {
                // Opening a preview needs the target fragment as its host; with none set, the
                // click does nothing.
                if (getTargetFragment() != null)
                    OpenFragmentManager.openPreviewStandalone((BaseFragment)getTargetFragment(), item.getNoteGlobalId());
            }

            @Override
            public void onDeleteClicked(NoteBottomSheetItem item) {
                // The presenter clears the note's coordinates and then calls onLocationDeleted,
                // which dismisses the sheet.
                getPresenter().deleteNoteLocation(item.getNoteGlobalId());
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Loading starts after the base content load, and the results arrive in onListDataLoaded.
        getPresenter().loadNotesList();
    }

    @Override
    public void onListDataLoaded(List<NoteBottomSheetItem> items) {
        // The workspace edit permission from the presenter is passed to the adapter together with
        // the rows.
        adapter.setItems(items,getPresenter().canEdit());
    }

    @Override
    public List<MapClusterItem> getItems() {
        return items;
    }

    @Override
    public void onLocationDeleted() {
        dismiss();
    }

    @Override
    public boolean onBackPressed() {
        if (getTargetFragment() != null) {
            Intent data = null;
            // Data is attached only when a delete completed and a matching cluster item was found;
            // otherwise RESULT_OK is sent with null data.
            if (getPresenter().isNoteLocationDeleted() && getPresenter().getDeletedClusterItem() != null) {
                data = new Intent();
                data.putExtra(EXTRA_CLUSTER,getPresenter().getDeletedClusterItem());
            }
            // The target fragment is called directly, using the request code stored with it.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
        }
        return super.onBackPressed();
    }
}
