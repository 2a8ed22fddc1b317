/*
 * Binds a list of ReminderObj entries to a RecyclerView, one row per entry, showing the entry's
 * label and passing taps to an optional listener. setItems swaps in a new list and redraws every
 * row. Each row's text and container views are looked up once in ViewHolder and reused on every
 * bind. Item ids are list positions, and stable ids are forced on.
 */
package co.lorretia.note.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import co.lorretia.note.db.tables.ReminderObj;

import java.util.ArrayList;
import java.util.List;

public class ReminderObjAdapter extends RecyclerView.Adapter<ReminderObjAdapter.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setItems runs; setItems stores the caller's
     * list reference itself, so passing null makes getItemCount throw.
     */
    private List<ReminderObj> items = new ArrayList<>();
    private OnPlaceClickListener clickListener;

    public void setItems(List<ReminderObj> items) {
        this.items = items;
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
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_places_list_drawer_material, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        ReminderObj reminderObj = getitem(position);
        // A null entry skips binding, so a recycled row keeps the label and click handler from its
        // last bind.
        if (reminderObj != null) {
            holder.tvAddress.setText(reminderObj.realmGet$label());
            // The listener field is read at tap time, so a listener set after binding still gets
            // the tap; with none set, taps are ignored.
            holder.llContainer.setOnClickListener(view -> {
                if (clickListener != null) clickListener.onItemCLick(reminderObj);
            });
        }
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so ids follow slots rather than entries; removing an entry
        // shifts the ids of all entries after it.
        return i;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ReminderObj getitem(int pos) {
        return items.get(pos);
    }

    // Stable ids are always enabled, whatever the caller passes
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        super.setHasStableIds(true);
    }

    public interface OnPlaceClickListener {
        void onItemCLick(ReminderObj reminderObj);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvAddress;
        LinearLayout llContainer;

        public ViewHolder(View itemView) {
            super(itemView);
            tvAddress = itemView.findViewById(R.id.text);
            llContainer = itemView.findViewById(R.id.container);
        }
    }
}
