/*
 * Adapts the folder list for a spinner-style chooser: getView draws the closed row and
 * getDropDownView each open row, both through one shared row builder. The list is held as given
 * and replaced whole through setItems.
 */
package com.taldevo.image_picker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.taldevo.image_picker.beans.FolderItem;

import java.util.ArrayList;

/**
 * The picker's folder chooser: one row per image folder, its name and how many images it holds.
 */
public class FolderListAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<FolderItem> items;

    public FolderListAdapter(Context context, ArrayList<FolderItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setItems(ArrayList<FolderItem> items) {
        // A null list becomes an empty one, so getCount and getItem still work with no rows.
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FolderItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return row(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View row(int position, View convertView, ViewGroup parent, int layout) {
        // A recycled row is reused as it is; both platform layouts hold a TextView with the id
        // text1.
        View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        FolderItem item = getItem(position);
        // A folder with no image list counts 0, so a folder named Camera with 12 images reads
        // "Camera (12)" and one with none reads "Camera (0)".
        int count = item.images != null ? item.images.size() : 0;
        ((TextView) view.findViewById(android.R.id.text1)).setText(item.name + " (" + count + ")");
        return view;
    }
}
