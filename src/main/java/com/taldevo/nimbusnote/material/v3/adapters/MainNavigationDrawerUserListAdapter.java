/*
 * Backs a navigation drawer list. Position 0 uses an account row layout and every other position
 * uses a standard row. The two view types keep each layout recycled only for its own kind of row.
 * Every row shows its item's icon and text, and a tap on the row's container passes the position
 * and the item to NavigationDrawerCallbacks.
 */
package com.taldevo.nimbusnote.material.v3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.fragments.MainNavigationDrawerFragment;
import com.taldevo.nimbusnote.utils.NavigationDrawerListItem;

import java.util.ArrayList;

public class MainNavigationDrawerUserListAdapter extends BaseAdapter {

	private ArrayList<NavigationDrawerListItem> items;
	private LayoutInflater inflater;
	private MainNavigationDrawerFragment.NavigationDrawerCallbacks callbacks;

	public MainNavigationDrawerUserListAdapter(Context context,
			ArrayList<NavigationDrawerListItem> items,
			MainNavigationDrawerFragment.NavigationDrawerCallbacks mCallbacks) {
		this.items = items;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		callbacks = mCallbacks;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int i) {
		return items.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list hand getView a convert view of the same layout as the
		// position needs, so the inflate branch can pick the layout from i alone.
		return 2;
	}

	@Override
	public int getItemViewType(int i) {
		// Type 0 is the account row at position 0, and type 1 covers all later positions.
		return i == 0 ? 0 : 1;
	}

	@Override
	public View getView(final int i, View view, ViewGroup viewGroup) {
		ViewHolder holder;
		if (view == null) {
			if (i == 0) {
				view = inflater.inflate(
						R.layout.nav_drawer_list_item_account_material, null,
						false);
			} else {
				view = inflater.inflate(R.layout.nav_drawer_list_item_material,
						null, false);
			}
			holder = new ViewHolder();
			// Both layouts must contain these three ids, since the holder looks them up for either
			// type.
			holder.ivIco = view
					.findViewById(R.id.iv_ic_item_tags_places_explorer_activity);
			holder.tvTitle = view
					.findViewById(R.id.tv_item_name_item_tags_places_explorer_activity);
			holder.llContainer = view
					.findViewById(R.id.ll_container);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// A null item skips binding, so a recycled row keeps its old icon, text and click
		// listener.
		final NavigationDrawerListItem item = items.get(i);
		if (item != null) {
			holder.ivIco.setImageResource(items.get(i).getImageResource());
			holder.tvTitle.setText(items.get(i).getText());
			// The listener is replaced on each bind, so a recycled row reports its current
			// position and item, not the one it was first built for.
			holder.llContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callbacks.onNavigationDrawerItemSelected(i, item);
				}
			});
		}
		return view;
	}

	private class ViewHolder {
		ImageView ivIco;
		TextView tvTitle;
		LinearLayout llContainer;
	}
}
