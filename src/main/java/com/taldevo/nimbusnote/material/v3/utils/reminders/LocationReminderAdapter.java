/*
 * Adapts LocationSearchItem objects to list rows showing an offer and a description, and narrows
 * them by a text query. It keeps two lists: suggestions holds the full set as a shallow copy, and
 * items is the list currently shown, which getCount, getItem and getView all read. setData
 * replaces both lists, and filter rebuilds items from suggestions on every call, so a new query
 * never narrows an already filtered list.
 */
package com.taldevo.nimbusnote.material.v3.utils.reminders;

import co.lorretia.note.utils.reminders.LocationSearchItem;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.lang.StringUtils;

public class LocationReminderAdapter extends ArrayAdapter<LocationSearchItem> implements Filterable {

    /**
     * Full, unfiltered set that filter always starts from.
     */
    private ArrayList<LocationSearchItem> suggestions;
    /**
     * The list currently displayed, which is either the full set or a filtered subset.
     */
    private ArrayList<LocationSearchItem> items;
    private LayoutInflater inflater;

    /**
     * Caches a row's two text views so that recycled rows skip findViewById.
     */
    private static class ViewHolder{
        private TextView tvAddressMain;
        private TextView tvAddressOther;
    }

    public LocationReminderAdapter(Context context, ArrayList<LocationSearchItem> tagsArray) {
        super(context, R.layout.location_reminder_list_item, tagsArray);
        // clone makes a separate list that shares the same elements, so reassigning or narrowing
        // items later leaves suggestions intact.
        this.suggestions = (ArrayList<LocationSearchItem>) tagsArray.clone();
        // items starts as the caller's own list, the same one handed to the ArrayAdapter base.
        this.items = tagsArray;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setData(ArrayList<LocationSearchItem> tagsArray) {
        // Clearing empties the previous lists in place before both fields point at the new data.
        items.clear();
        suggestions.clear();
        // Uses the same copy-and-share scheme as the constructor.
        this.suggestions = (ArrayList<LocationSearchItem>) tagsArray.clone();
        this.items = tagsArray;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public LocationSearchItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when filtering moves it.
        return position;
    }

    @Override
    public View getView(int index, View view, ViewGroup viewGroup) {
        ViewHolder vh;
        // Only a new row is inflated and has its views looked up, and a recycled row reuses the
        // ViewHolder stored in its tag.
        if (view == null) {
            view = inflater.inflate(R.layout.location_reminder_list_item, null, false);
            vh = new ViewHolder();
            vh.tvAddressMain = view.findViewById(R.id.tv_address_main_location_reminder_list_item);
            vh.tvAddressOther = view.findViewById(R.id.tv_address_other_location_reminder_list_item);
            view.setTag(vh);
        } else {
            vh = (ViewHolder) view.getTag();
        }

        LocationSearchItem obj = items.get(index);
        if (obj != null) {
            vh.tvAddressMain.setText(obj.getOffer());
            // The second line is cleared when there is no description, so a recycled row does not
            // keep the previous item's text.
            if (obj.getDescription() != null) {
                vh.tvAddressOther.setText(obj.getDescription());
            } else {
                vh.tvAddressOther.setText("");
            }
        }
        return view;
    }

    public void filter(String query) {
        // Each call resets to the full set first, so the query is matched against all suggestions
        // rather than the last filtered result.
        items = suggestions;
        // A null or empty query takes the else branch and shows the full set.
        if (query != null && !query.equals("")) {
            // Lowercases, trims and removes commas: for example " Main St, " becomes "main st",
            // which matches the offer "Main St, Springfield" because that offer lowercased
            // contains "main st" at index 0.
            query = query.toLowerCase().trim();
            query = StringUtils.replace(query, ",", "");
            ArrayList<LocationSearchItem> searchList = new ArrayList<>();

            for (LocationSearchItem tag : items) {
                // This is a case-insensitive substring test on the offer only, so descriptions are
                // not searched, and getOffer must not return null.
                if (tag.getOffer().toLowerCase().indexOf(query) > -1) searchList.add(tag);
            }
            items = searchList;
            notifyDataSetChanged();
        } else {
            // Here items is the suggestions list itself, so the copy leaves it unchanged and the
            // full set is displayed.
            Collections.copy(items, suggestions);
            notifyDataSetChanged();
        }
    }
}
