/*
 * Backs the tags screen's toolbar spinner. The closed spinner always shows the tags explorer
 * title, while the opened list shows each sort option with a check mark on the one marked
 * selected.
 */
package com.taldevo.nimbusnote.material.v3.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v3.models.beans.SortListItem;

import java.util.ArrayList;

public class TagsListToolbarSpinnerAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Sort options. getCount, getItem and getDropDownView index into this list by position.
     */
    private ArrayList<SortListItem> listItems;

    public TagsListToolbarSpinnerAdapter(Context ctx, ArrayList<SortListItem> list) {
        this.context = ctx;
        this.listItems = list;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return listItems.size();
    }

    @Override
    public SortListItem getItem(int i) {
        return listItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The closed label is fixed and ignores the position, so choosing an option never changes
        // what the closed spinner shows.
        if (view == null) {
            view = inflater.inflate(R.layout.toolbar_spinner_item_notes_list_fragment_material, null, false);
        }
        ((TextView) view.findViewById(R.id.text1)).setText(context.getString(R.string.text_tags_explorer_activity));
        return view;
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // Drop-down rows are recycled when a view is passed in, so text and check mark are set
            // again for every position.
            view = inflater.inflate(R.layout.toolbar_list_sort_item_material, null, false);
        }
        final SortListItem item = listItems.get(position);
        if (item != null) {
            ((TextView) view.findViewById(R.id.text1)).setText(item.getText());
            // INVISIBLE rather than GONE keeps the check mark's space, so option texts stay
            // aligned whether or not they are selected.
            if(item.isSelected()){
                ((ImageView) view.findViewById(R.id.iv_done)).setVisibility(View.VISIBLE);
            } else {
                ((ImageView) view.findViewById(R.id.iv_done)).setVisibility(View.INVISIBLE);
            }
        }
        return view;
    }
}
