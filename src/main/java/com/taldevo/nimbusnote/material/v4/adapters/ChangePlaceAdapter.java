/*
 * Lists places by their labels and reports the tapped place to an OnPlaceClickListener. Items
 * arrive as a Set and are copied into an internal list whose order follows the set's iteration
 * order. Item ids are positions, and stable ids are always on.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.model.PlaceDrawerItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChangePlaceAdapter extends RecyclerView.Adapter<ChangePlaceAdapter.ViewHolder>{
    private OnPlaceClickListener clickListener;
    private List<PlaceDrawerItem> items = new ArrayList<>();

    /**
     * Clears the list before copying, so each call replaces the previous contents instead of
     * appending to them.
     */
    public void setItems(Set<PlaceDrawerItem> items){
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public OnPlaceClickListener getClickListener() {
        return clickListener;
    }

    public void setClickListener(OnPlaceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_places_list_drawer_material, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final PlaceDrawerItem placeItem = getitem(position);

        // This only guards against null elements. An out-of-range position already throws in
        // getitem.
        if (placeItem != null){
            holder.tvAddress.setText(placeItem.getLabel());

            holder.llContainer.setOnClickListener(v -> {
                if (clickListener != null)
                    clickListener.onItemCLick(placeItem);
            });
        }
    }

    /**
     * Id equals position, so ids do not follow an item when the list is reordered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * No bounds check is done, so an out-of-range position throws IndexOutOfBoundsException from
     * List.get.
     */
    public PlaceDrawerItem getitem(int pos){
        return items.get(pos);
    }

    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Ignores the argument and always enables stable ids.
        super.setHasStableIds(true);
    }

    //inner classes
    class ViewHolder extends RecyclerView.ViewHolder{
        TextView tvAddress;

        LinearLayout llContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            tvAddress = itemView.findViewById(R.id.text);
            llContainer = itemView.findViewById(R.id.ll_container);
        }
    }

    public interface OnPlaceClickListener{
        void onItemCLick(PlaceDrawerItem placeItem);
    }
}
