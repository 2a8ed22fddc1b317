/*
 * Base RecyclerView adapter for search result items that marks each item whose global id is in a
 * given set of selected ids. Subclasses create and bind their own holders, and the base bind sets
 * the done mark before handing over to them. The list and the selection set arrive together
 * through setItems, and until then the count is zero.
 */
package co.lorretia.note.adapter.search;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.adapter.search.view_holders.MultiSelectViewHolder;

import java.util.List;
import java.util.Set;

public abstract class MultiSelectAdapter<VH extends MultiSelectViewHolder>
        extends RecyclerView.Adapter<VH> {

    /**
     * Visible to subclasses; stays null until setClickListener is called.
     */
    protected OnClickListener<SearchResultItem> clickListener;

    private List<SearchResultItem> items;
    /**
     * Global ids of the items drawn as selected; checked on every bind.
     */
    private Set<String> filterItems;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onSelectCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(MultiSelectViewHolder holder, int position) {
        SearchResultItem item = getItem(position);
        // The done mark is GONE rather than INVISIBLE for unselected items, so it takes no space
        // in the row.
        holder.ivDone.setVisibility(checkIfSelected(item.globalId) ? View.VISIBLE : View.GONE);

        // Unchecked cast; the holders RecyclerView passes back here are the ones built by
        // onSelectCreateViewHolder.
        onSelectBindViewHolder((VH) holder, position);
    }

    protected abstract VH onSelectCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract void onSelectBindViewHolder(VH holder, int position);


    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Keeps the given list and set references and redraws every row.
     */
    public void setItems(List<SearchResultItem> items, Set<String> filterItems) {
        this.items = items;
        this.filterItems = filterItems;

        notifyDataSetChanged();
    }

    protected SearchResultItem getItem(int position) {
        // Positions outside the list give null instead of throwing.
        if (position >= 0 && position < items.size()) {
            return items.get(position);
        }

        return null;
    }

    protected List<SearchResultItem> getItems() {
        return items;
    }

    public void setClickListener(OnClickListener<SearchResultItem> clickListener) {
        this.clickListener = clickListener;
    }


    private boolean checkIfSelected(String folderId) {
        return filterItems.contains(folderId);
    }

    public interface OnClickListener<T> {
        void onClick(T... items);
    }
}
