/*
 * Methods a hierarchy adapter with ListViewHierarchyAdapter holders offers: create and bind
 * holders, read or replace items with or without notifying, and detach.
 */
package ablack13.hierarchy_adapter;

import android.view.ViewGroup;

import java.util.List;

interface IHierarchyListAdapter<T extends HierarchyItem, VH extends ListViewHierarchyAdapter.HierarchyViewHolder> {
    VH onCreateHierarchyViewHolder(ViewGroup parent, int viewType);
    void onBindHierarchyViewHolder(VH holder, int position);
    List<T> getItems();
    void setItems(List<T> items);
    void setItemsWithoutDataNotify(List<T> items);
    void onDettach();
}
