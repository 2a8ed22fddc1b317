/*
 * Shows place search results as a list of their descriptions and reports the tapped result to a
 * single listener. setItems swaps in a whole new list and redraws every row. getitem returns null
 * for any position outside the list, and onBindViewHolder then leaves that row as it was.
 */
package co.lorretia.note.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.utils.reminders.LocationSearchItem;

import java.util.ArrayList;
import java.util.List;

public class PlacesSearchListAdapter extends RecyclerView.Adapter<PlacesSearchListAdapter.ViewHolder> {

    private List<LocationSearchItem> items = new ArrayList<>();
    private OnPlaceClickListener clickListener;

    public void setItems(List<LocationSearchItem> placesList) {
        // The given list is kept as it is, not copied, and a null list would make getItemCount
        // throw.
        this.items = placesList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_places_list_material, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LocationSearchItem item = getitem(position);
        if (item !=null){
            holder.text1.setText(item.getDescription());
            // The listener is read at tap time, so one set after binding still gets the tap. With
            // no listener set, the tap is dropped.
            holder.llContainer.setOnClickListener(view -> {
                if (clickListener !=null)
                    clickListener.onClick(item);
            });
        }
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, so an item's id changes whenever the list shifts.
        return i;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public LocationSearchItem getitem(int position){
        return (position >= 0 && position<items.size()) ?  items.get(position) : null;
    }

    public void setOnPlaceClickListener(OnPlaceClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface OnPlaceClickListener{
        void onClick(LocationSearchItem item);
    }

    static class ViewHolder extends RecyclerView.ViewHolder{

        TextView text1;
        LinearLayout llContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            text1 = itemView.findViewById(R.id.text1);
            llContainer = itemView.findViewById(R.id.container);
        }
    }
}
