/*
 * Base RecyclerView adapter for lists where rows can be marked selected. It holds the row items
 * and a set of selected global ids, and shows each row's check mark from that set. Creating views
 * and the rest of binding are left to subclasses through two abstract hooks.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.MultiSelectViewHolder;

import java.util.List;
import java.util.Set;

public abstract class MultiSelectAdapter<VH extends MultiSelectViewHolder> extends RecyclerView.Adapter<VH> {

    private List<SearchResultItem> items;
    private Set<String> filterItems;
    protected OnClickListener<SearchResultItem> clickListener;

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return onSelectCreateViewHolder(parent, viewType);
    }

    protected abstract VH onSelectCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // The check mark is set here before the subclass hook runs, so subclasses bind only their
        // own views. An item whose globalId is in the set gets ivDone visible, and any other item
        // gets it gone.
        SearchResultItem item = getItem(position);
        holder.ivDone.setVisibility(checkIfSelected(item.globalId) ? View.VISIBLE : View.GONE);
        onSelectBindViewHolder(holder, position);
    }

    protected abstract void onSelectBindViewHolder(VH holder, int position);

    @Override
    public int getItemCount() {
        return items!= null ? items.size() : 0;
    }

    /**
     * Keeps the given list and set themselves rather than copies, then redraws every row.
     */
    public void setItems(List<SearchResultItem> items, Set<String> filterItems) {
        this.items = items;
        this.filterItems = filterItems;
        notifyDataSetChanged();
    }

    /**
     * Out-of-range positions such as -1 or size() give null instead of throwing;
     * RefineFoldersAdapter.fillChildItems relies on this to stop at the end of the list.
     */
    protected SearchResultItem getItem(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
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

    /**
     * The callback takes varargs so it serves both a single item (a recent query or a tag) and a
     * folder passed along with its descendants.
     */
    public interface OnClickListener<T> {
        void onClick(T... vars);
    }
}
