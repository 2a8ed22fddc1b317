/*
 * Lists the places attached to a note, each as a label row whose container is shown only when
 * editing is allowed and forwards clicks to an OnPlaceClickListener. setItems copies the given set
 * into the adapter's own list, so row order follows the set's iteration order.
 */
package co.lorretia.note.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.adapter.model.PlaceDrawerItem;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChangePlaceAdapter extends RecyclerView.Adapter<ChangePlaceAdapter.ViewHolder> {

    private List<PlaceDrawerItem> items = new ArrayList<>();
    private OnPlaceClickListener clickListener;
    private boolean canEdit;

    public ChangePlaceAdapter() {
    }

    /**
     * canEdit is stored before the redraw so every bound row uses the new visibility.
     */
    public void setItems(Set<PlaceDrawerItem> items, boolean canEdit) {
        this.canEdit = canEdit;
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
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_places_list_drawer_material,parent,false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PlaceDrawerItem foundItem = getitem(position);
        if (foundItem != null){
            holder.tvAddress.setText(foundItem.getLabel());
            // In read-only mode the container is GONE, so there is nothing visible to click.
            holder.llContainer.setVisibility(canEdit? View.VISIBLE : View.GONE);
            holder.llContainer.setOnClickListener(view -> {
                if (clickListener != null) {
                    clickListener.onItemCLick(foundItem);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * No bounds check: a position outside the list throws, unlike the bottom sheet adapter's get.
     */
    public PlaceDrawerItem getitem(int position) {
        return items.get(position);
    }

    /**
     * Ignores the argument and always turns stable ids on; ids are simply the row positions.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        TextView tvAddress;
        LinearLayout llContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(androidx.media.R.id.text);
            llContainer = itemView.findViewById(R.id.ll_container);
        }
    }

    public interface OnPlaceClickListener{
        void onItemCLick(PlaceDrawerItem item);
    }
}
