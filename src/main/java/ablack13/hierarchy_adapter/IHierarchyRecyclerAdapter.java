/*
 * The same methods as IHierarchyListAdapter, but bound to RecyclerViewHierarchyAdapter holders:
 * create and bind holders, get or replace items with or without notifying, and detach.
 */
package ablack13.hierarchy_adapter;

import android.view.ViewGroup;

import java.util.List;

interface IHierarchyRecyclerAdapter<T extends HierarchyItem, VH extends RecyclerViewHierarchyAdapter.HierarchyViewHolder> {
    VH onCreateHierarchyViewHolder(ViewGroup parent, int viewType);
    void onBindHierarchyViewHolder(VH holder, int position);
    List<T> getItems();
    void setItems(List<T> items);
    void setItemsWithoutDataNotify(List<T> items);
    void onDettach();
}
