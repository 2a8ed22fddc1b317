/*
 * Feeds a toolbar spinner of sort options. The closed spinner shows one fixed string resource
 * whatever item is chosen. Each drop-down row shows an item's text and shows the check icon only
 * when that item is marked selected. Both views reuse the convert view when one is passed in.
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

public class FoldersListToolbarSpinnerAdapter extends BaseAdapter {

    private ArrayList<SortListItem> listItems;
    private Context context;
    private LayoutInflater inflater;


    public FoldersListToolbarSpinnerAdapter(Context context,
                                        ArrayList<SortListItem> listItems) {
        this.context = context;
        this.listItems = listItems;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        // The item id is simply the position.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup parent) {
        // A recycled view is kept, and its text is set again below.
        if (v == null) {
            v = inflater.inflate(R.layout.toolbar_spinner_item_notes_list_fragment_material, null, false);
        }
        TextView tvTitle = v.findViewById(R.id.text1);
        // The closed title does not depend on position i; only the drop-down rows reflect the
        // items.
        tvTitle.setText(context.getString(R.string.text_folders_explorer_activity));
        return v;
    }

    @Override
    public View getDropDownView(int position, View v, ViewGroup parent) {
        if (v == null) {
            v = inflater.inflate(R.layout.toolbar_list_sort_item_material, null, false);
        }
        SortListItem item = listItems.get(position);
        // A null item leaves the row untouched, so a recycled row keeps the text and icon state it
        // had before.
        if (item != null) {
            TextView tvTitle = v.findViewById(R.id.text1);
            tvTitle.setText(item.getText());
            ImageView ivDone = v.findViewById(R.id.iv_done);
            // GONE, not INVISIBLE, so an unselected row gives the icon no layout space.
            ivDone.setVisibility(item.isSelected() ? View.VISIBLE : View.GONE);
        }

        return v;
    }


}
