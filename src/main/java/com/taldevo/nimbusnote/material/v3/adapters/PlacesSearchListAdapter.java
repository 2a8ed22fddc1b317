/*
 * Backs a ListView of place search results. getView inflates a row only when no recycled view is
 * given, caches its text and container views in a ViewHolder stored as the view's tag, and reuses
 * them on later binds. The list reference can be swapped at any time, and the click listener is
 * fixed at construction.
 */
package com.taldevo.nimbusnote.material.v3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.utils.reminders.LocationSearchItem;

import java.util.ArrayList;

/**
 * The 3.x place search results: one row a place, showing its description; a tap reports the
 * place to the listener.
 */
public class PlacesSearchListAdapter extends BaseAdapter {
    /**
     * May be null: getCount then reports 0, so the list view should never ask getItem or getView
     * for a position.
     */
    private ArrayList<LocationSearchItem> places;
    private LayoutInflater inflater;
    private OnPlacesListItemClickListener clickListener;

    public PlacesSearchListAdapter(Context context, ArrayList<LocationSearchItem> places,
                                   OnPlacesListItemClickListener clickListener) {
        this.places = places;
        this.clickListener = clickListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only the reference is swapped; the caller calls notifyDataSetChanged.
     */
    public void setPlacesList(ArrayList<LocationSearchItem> places) {
        this.places = places;
    }

    @Override
    public int getCount() {
        return places == null ? 0 : places.size();
    }

    @Override
    public LocationSearchItem getItem(int i) {
        // No bounds or null check; it relies on callers asking only for positions below getCount.
        return places.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A recycled view must come from this adapter, because its tag is cast back to ViewHolder.
        if (view == null) {
            view = inflater.inflate(R.layout.item_search_places_list_material, viewGroup, false);
            holder = new ViewHolder();
            holder.tvDescription = view.findViewById(R.id.text1);
            holder.llContainer = view.findViewById(R.id.container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Final so the click handler below captures the item bound now, not whatever the row shows
        // later.
        final LocationSearchItem item = places.get(i);
        holder.tvDescription.setText(item.getDescription());
        // A new handler replaces the old one on every bind, so a recycled row reports the place it
        // currently shows.
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener may be null, in which case taps do nothing.
                if (clickListener != null) {
                    clickListener.onClick(item);
                }
            }
        });
        return view;
    }

    private class ViewHolder {
        TextView tvDescription;
        LinearLayout llContainer;
    }

    public interface OnPlacesListItemClickListener {
        void onClick(LocationSearchItem item);
    }
}
