/*
 * Shows a list of purchase items, each row with a label, a text and an icon. setItems swaps in a
 * new list and redraws all rows, and onBindViewHolder fills the views that ViewHolder looked up
 * once for that row.
 */
package co.lorretia.note.adapter;

import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorretia.note.utils.factories.PurchaseListItemFactory;

import com.bvblogic.nimbusnote.R;

import java.util.ArrayList;
import java.util.List;

public class PurchaseAdapter extends RecyclerView.Adapter<PurchaseAdapter.ViewHolder> {

    private List<PurchaseListItemFactory.PurchaseItem> items = new ArrayList<>();

    /**
     * Keeps a reference to the caller's list rather than a copy, then refreshes every row. Passing
     * null makes getItemCount report 0.
     */
    public void setItems(List<PurchaseListItemFactory.PurchaseItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public PurchaseListItemFactory.PurchaseItem getItem(int pos) {
        return items.get(pos);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_purchase_premium_list, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // A null entry leaves the row showing whatever its recycled views held before.
        PurchaseListItemFactory.PurchaseItem item = getItem(position);
        if (item != null) {
            holder.label.setText(item.labelRes);
            // A text made at run time has no resource id.
            if (item.textRes != 0) {
                holder.text.setText(item.textRes);
            } else {
                holder.text.setText(item.text);
            }
            holder.ico.setImageResource(item.ico);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the label, text and icon views once when a row is inflated, so binding does no view
     * searches.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView label;
        TextView text;
        ImageView ico;

        public ViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tv_label_purchase_premium_list);
            text = itemView.findViewById(R.id.tv_text_purchase_premium_list);
            ico = itemView.findViewById(R.id.iv_ico_purchase_premium_list);
        }
    }
}
