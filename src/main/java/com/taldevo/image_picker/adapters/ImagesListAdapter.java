/*
 * Shows images in a grid and keeps the selected ones in a separate list that each rebind reads to
 * set the check marks. setDefaultSelected, selectImage and unselectImage change that selection,
 * and each calls notifyDataSetChanged so the grid redraws. The caller sets the cell size through
 * setItemSize, and that size drives both the cell layout and the size Picasso loads.
 */
package com.taldevo.image_picker.adapters;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.taldevo.image_picker.beans.ImageItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The picker's grid: one square cell per image, its thumbnail cut to the cell size, and in
 * multiple mode a check mark on the images that are selected.
 */
public class ImagesListAdapter extends BaseAdapter {
    private final Context context;
    private ArrayList<ImageItem> items;
    private final ArrayList<ImageItem> selectedItems = new ArrayList<>();
    private boolean showSelectIndicator = true;
    private int itemSize;

    public ImagesListAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;
    }

    public void showSelectIndicator(boolean show) {
        showSelectIndicator = show;
    }

    /**
     * The cell's side in pixels, known once the grid is measured; 0 leaves the cells unsized.
     */
    public void setItemSize(int size) {
        // Skipping an unchanged size avoids redrawing the whole grid when the same size is set
        // again.
        if (itemSize == size) return;
        itemSize = size;
        notifyDataSetChanged();
    }

    public void setItems(ArrayList<ImageItem> items) {
        // The old selection is dropped along with the old list.
        selectedItems.clear();
        this.items = items != null ? items : new ArrayList<>();
        notifyDataSetChanged();
    }

    /**
     * Marks as selected the images whose file URIs are in the list.
     */
    public void setDefaultSelected(ArrayList<Uri> uris) {
        for (ImageItem item : items) {
            // An image matches when the file URI built from its path is in the list; one already
            // selected is not added twice.
            if (uris.contains(Uri.fromFile(new File(item.getPath()))) && !selectedItems.contains(item)) {
                selectedItems.add(item);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Toggles the image: a selected one is unselected, any other selected.
     */
    public void selectImage(ImageItem image) {
        if (selectedItems.contains(image)) {
            selectedItems.remove(image);
        } else {
            selectedItems.add(image);
        }
        notifyDataSetChanged();
    }

    public void unselectImage(ImageItem image) {
        selectedItems.remove(image);
        notifyDataSetChanged();
    }

    public List<ImageItem> getSelectedItems() {
        // Returns the adapter's own list, so a caller that changes it changes the selection
        // without a redraw.
        return selectedItems;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public ImageItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FrameLayout cell = (FrameLayout) convertView;
        if (cell == null) {
            // Made in the grid's own context (the screen shown now), not in the adapter's.
            cell = new FrameLayout(parent.getContext());
            ImageView image = new ImageView(parent.getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setBackgroundColor(Color.LTGRAY);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            CheckBox check = new CheckBox(parent.getContext());
            // The check box takes no clicks or focus, so a tap on the cell goes to the grid; the
            // box only shows the state.
            check.setClickable(false);
            check.setFocusable(false);
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // Grid layout params make the cell square; with size 0 the params are left untouched.
        if (itemSize > 0) {
            cell.setLayoutParams(new AbsListView.LayoutParams(itemSize, itemSize));
        }
        ImageItem item = getItem(position);
        // The children are found by position, so the image must stay first and the check box
        // second in the cell built above.
        ImageView image = (ImageView) cell.getChildAt(0);
        CheckBox check = (CheckBox) cell.getChildAt(1);
        check.setVisibility(showSelectIndicator ? View.VISIBLE : View.GONE);
        check.setChecked(selectedItems.contains(item));
        // With a known size Picasso scales and crops the file to the square cell, e.g. 240 by 240
        // pixels for a size of 240; otherwise it loads the image without resizing.
        if (itemSize > 0) {
            Picasso.with(context).load(new File(item.getPath())).resize(itemSize, itemSize).centerCrop().into(image);
        } else {
            Picasso.with(context).load(new File(item.getPath())).into(image);
        }
        return cell;
    }
}
