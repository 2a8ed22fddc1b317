/*
 * Backs a drawer list of NoteMap places and shows only each place's address. A tap on a row goes
 * to an optional OnPlaceListNavDrawerClickListener set through setClickListener and does nothing
 * while none is set. setList swaps the backing list, and the list view shows the new one after
 * notifyDataSetChanged is called.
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
import com.taldevo.nimbusnote.utils.NoteMap;

import java.util.ArrayList;

public class PlacesListNavigationDrawerAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<NoteMap> list;
    private LayoutInflater inflater;
    private OnPlaceListNavDrawerClickListener clickListener;

    /**
     * Only the reference changes; getCount and getView read the new list from then on.
     */
    public void setList(ArrayList<NoteMap> arrList) {
        this.list = arrList;
    }

    public OnPlaceListNavDrawerClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(
            OnPlaceListNavDrawerClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The click listener is not a constructor argument, so rows ignore taps until setClickListener
     * is called.
     */
    public PlacesListNavigationDrawerAdapter(Context context,
                                             ArrayList<NoteMap> list) {
        super();
        this.context = context;
        this.list = list;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public NoteMap getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_places_list_drawer_material,
                    null, false);
            holder = new ViewHolder();
            holder.tvAddress = view.findViewById(R.id.text);
            holder.llContainer = view.findViewById(R.id.ll_container);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // A null item leaves the row as it was, so a recycled row keeps its previous address and
        // listener.
        final NoteMap item = list.get(i);
        if (item != null) {
            holder.tvAddress.setText(item.getAddress());
            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at tap time, so a listener set after the rows were
                    // bound still receives taps.
                    if (clickListener != null) {
                        clickListener.onItemCLick(item);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Cached child views kept in each row's tag, so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        TextView tvAddress;
        LinearLayout llContainer;
    }

    public interface OnPlaceListNavDrawerClickListener {
        void onItemCLick(NoteMap item);

    }
}
