/*
 * Shows a flat list of ListItem entries, where each entry's TYPE ordinal is also its RecyclerView
 * view type. Headers and lines get different layouts but share one holder that fills a single text
 * view. The list is held by reference from the constructor or setItems, so caller changes show
 * after a notify, and a null list shows no rows.
 */
package co.lorretia.note.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bvblogic.nimbusnote.R;

import java.util.List;

/**
 * The change log of the what's-new screen: section headers and the lines under them.
 */
public class WhatsNewListAdapter extends RecyclerView.Adapter<WhatsNewListAdapter.ViewHolder> {

    public static class ListItem {
        public enum TYPE {HEADER, ITEM}

        private final TYPE type;
        private final String text;

        public ListItem(TYPE type, String text) {
            this.type = type;
            this.text = text;
        }

        public TYPE getType() {
            return type;
        }

        public String getText() {
            return text;
        }
    }

    private List<ListItem> items;

    public WhatsNewListAdapter(List<ListItem> items) {
        this.items = items;
    }

    public void setItems(List<ListItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // HEADER's ordinal is 0 and ITEM's is 1; onCreateViewHolder compares against the same
        // ordinal, so both sides stay in step if the enum is reordered.
        return items.get(position).getType().ordinal();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than HEADER's ordinal gets the line layout, so ITEM (ordinal 1)
        // lands here.
        int layout = viewType == ListItem.TYPE.HEADER.ordinal()
                ? R.layout.item_whats_new_header
                : R.layout.item_whats_new_line;
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvText.setText(items.get(position).getText());
    }

    @Override
    public int getItemCount() {
        // Only the count checks for null; with a null list the count is 0, so RecyclerView never
        // asks for a type or a bind that would read the list.
        return items != null ? items.size() : 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView tvText;

        ViewHolder(View itemView) {
            super(itemView);
            // Both layouts need a view with this id, since one holder serves both types.
            tvText = itemView.findViewById(R.id.tv_text);
        }
    }
}
