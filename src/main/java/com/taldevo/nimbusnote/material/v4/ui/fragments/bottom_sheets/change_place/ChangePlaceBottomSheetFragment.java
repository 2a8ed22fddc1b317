/*
 * Bottom sheet that lists the notes behind one map cluster item or several, and lets the user open
 * a note's preview or delete its location. onCreate reads the arguments into items. The presenter
 * reads those items back through getItems, loads note rows and returns them to onListDataLoaded. A
 * finished deletion dismisses the sheet, and onBackPressed reports RESULT_OK to the target
 * fragment, attaching the removed cluster item when there is one.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.bottom_sheets.change_place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.ChangePlacesBottomSheetAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.model.NoteBottomSheetItem;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseBottomSheetFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.utils.map.MapClusterItem;

import java.util.ArrayList;
import java.util.List;

public class ChangePlaceBottomSheetFragment extends BaseBottomSheetFragment<ChangePlaceView, ChangePlacePresenter> implements ChangePlaceView {

	/**
	 * Result extra key under which onBackPressed puts the deleted MapClusterItem for the target
	 * fragment.
	 */
	public static final String EXTRA_CLUSTER = "extra_cluster";

	/**
	 * Argument keys; when both are present, the single-item key wins over the list key in
	 * getDataFromArguments.
	 */
	private static final String ARG_ITEM_SERIALIZABLE = "arg_item_serializable";
	private static final String ARG_ITEMS_SERIALIZABLE = "arg_items_serializable";

	private RecyclerView recyclerView;
	private ChangePlacesBottomSheetAdapter adapter;
	/**
	 * Cluster items this sheet was opened for; null until onCreate reads the arguments, and a
	 * single-item argument becomes a one-element list.
	 */
	private List<MapClusterItem> items;

	public static ChangePlaceBottomSheetFragment newInstance(MapClusterItem item) {
		ChangePlaceBottomSheetFragment fragment = new ChangePlaceBottomSheetFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_ITEM_SERIALIZABLE, item);
		fragment.setArguments(args);
		return fragment;
	}

	public static ChangePlaceBottomSheetFragment newInstance(ArrayList<MapClusterItem> items) {
		ChangePlaceBottomSheetFragment fragment = new ChangePlaceBottomSheetFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_ITEMS_SERIALIZABLE, items);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public ChangePlacePresenter createPresenter() {
		return new ChangePlacePresenterImpl();
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without usable arguments the sheet backs out through the activity; the adapter is only
		// built when items exist.
		if (!getDataFromArguments()) {
			getActivity().onBackPressed();
		} else {
			adapter = new ChangePlacesBottomSheetAdapter(getContext());
		}
	}

	/**
	 * Returns whether items ended up non-null; null arguments, or neither key present, leave items
	 * null and give false. Example: newInstance(item) yields items = [item], while
	 * newInstance(list) yields the list read under ARG_ITEMS_SERIALIZABLE.
	 */
	private boolean getDataFromArguments() {
		if (getArguments() != null) {
			MapClusterItem clusterItem = (MapClusterItem) getArguments().getSerializable(ARG_ITEM_SERIALIZABLE);
			if (clusterItem!=null){
				items = new ArrayList<>();
				items.add(clusterItem);
			}else{
				items = (List<MapClusterItem>) getArguments().getSerializable(ARG_ITEMS_SERIALIZABLE);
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
		// Row clicks go two ways: opening shows the note preview through the target fragment, and
		// deleting asks the presenter, whose success comes back through onLocationDeleted.
		adapter.setItemClickListener(new ChangePlacesBottomSheetAdapter.OnPlacesItemClickListener() {
			@Override
			public void onItemClicked(NoteBottomSheetItem item) {
				if (getTargetFragment() != null) {
					// The target fragment must be a BaseFragment here, otherwise the cast throws
					// ClassCastException; with no target the click does nothing.
					OpenFragmentManager.openPreviewStandalone((BaseFragment) getTargetFragment(), item.getNoteGlobalId());
				}
			}

			@Override
			public void onDeleteClicked(NoteBottomSheetItem item) {
				getPresenter().deleteNoteLocation(item.getNoteGlobalId());
			}
		});
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void loadContentData() {
		super.loadContentData();
		// Starts the asynchronous load whose rows arrive in onListDataLoaded.
		getPresenter().loadNotesList();
	}

	@Override
	public void onListDataLoaded(List<NoteBottomSheetItem> items) {
		adapter.setItems(items);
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
			// The result code is always RESULT_OK; data stays null unless a deletion finished and
			// its cluster item was found, since the presenter can report the flag while the item
			// is null.
			if (getPresenter().isNoteLocationDeleted() && getPresenter().getDeletedClusterItem() != null) {
				data = new Intent();
				data.putExtra(EXTRA_CLUSTER, getPresenter().getDeletedClusterItem());
			}
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
		}
		return super.onBackPressed();
	}

}
