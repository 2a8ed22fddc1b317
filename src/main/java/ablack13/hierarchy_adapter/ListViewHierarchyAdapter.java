/*
 * Keeps the items in one list that every row lookup reads by position. getView and getDropDownView
 * both reuse a row when its tag holds the matching holder type, or else create one and tag it;
 * they then let the subclass bind it and finally set the indent from the item's level. Without
 * DropDownViewHolderSupport, the drop-down falls back to BaseAdapter's default.
 */
package ablack13.hierarchy_adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for list views and spinners that shows a tree as a flat list of {@link HierarchyItem}s,
 * indenting each row by its item's level. Rows are made and bound through view holders; a subclass
 * that also implements {@link DropDownViewHolderSupport} gets its own drop-down rows.
 */
public abstract class ListViewHierarchyAdapter<T extends HierarchyItem, VH extends ListViewHierarchyAdapter.HierarchyViewHolder>
        extends BaseAdapter implements IHierarchyListAdapter<T, VH> {

    /**
     * Indent per level, in dp; applyLevel multiplies it by the level and the screen density.
     */
    private static final int LEVEL_INDENT_DP = 16;

    private final Context context;
    private List<T> items = new ArrayList<>();

    public ListViewHierarchyAdapter(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    @Override
    public List<T> getItems() {
        return items;
    }

    @Override
    public void setItems(List<T> items) {
        // The list is swapped first so that observers see the new count when notified.
        setItemsWithoutDataNotify(items);
        notifyDataSetChanged();
    }

    @Override
    public void setItemsWithoutDataNotify(List<T> items) {
        // A null list becomes an empty one, so getCount and getItem never meet null; the given
        // list itself is kept, so later changes to it show here.
        this.items = items != null ? items : new ArrayList<T>();
    }

    @Override
    public void onDettach() {
        // Empties the data and marks it invalid, not just changed, so attached views drop their
        // rows.
        items = new ArrayList<>();
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // An out-of-range position yields null, which applyLevel then skips.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across setItems.
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        VH holder;
        // Only a tag of the closed-row holder type is reused; a drop-down row passed in here gets
        // a new holder.
        if (convertView != null && convertView.getTag() instanceof HierarchyViewHolder) {
            holder = (VH) convertView.getTag();
        } else {
            holder = onCreateHierarchyViewHolder(parent, getItemViewType(position));
            // The holder is stored in the tag so the recycled view can be recognised and reused
            // next time.
            holder.itemView.setTag(holder);
        }
        onBindHierarchyViewHolder(holder, position);
        applyLevel(holder, getItem(position));
        return holder.itemView;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // Without drop-down support, BaseAdapter's default applies.
        if (!(this instanceof DropDownViewHolderSupport)) {
            return super.getDropDownView(position, convertView, parent);
        }
        DropDownViewHolderSupport<T, DropDownHierarchyViewHolder> support =
                (DropDownViewHolderSupport<T, DropDownHierarchyViewHolder>) this;
        DropDownHierarchyViewHolder holder;
        // As in getView, only a drop-down holder in the tag is reused.
        if (convertView != null && convertView.getTag() instanceof DropDownHierarchyViewHolder) {
            holder = (DropDownHierarchyViewHolder) convertView.getTag();
        } else {
            holder = support.onCreateDropDownHierarchyViewHolder(parent, getItemViewType(position));
            holder.itemView.setTag(holder);
        }
        support.onBindDropDownHierarchyViewHolder(holder, position);
        applyLevel(holder, getItem(position));
        return holder.itemView;
    }

    /**
     * Widens the holder's margin view by one step per level; a holder that names no margin view
     * (id 0) is left as it is.
     */
    private void applyLevel(IHierarchyViewHolder holder, T item) {
        // A null item (out-of-range position) or a margin id of 0 leaves the row unchanged.
        if (item == null || holder.getMarginViewId() == 0) return;
        // The two holder types share no base class with itemView, so the view is taken from
        // whichever one the holder is.
        View itemView = holder instanceof HierarchyViewHolder
                ? ((HierarchyViewHolder) holder).itemView : ((DropDownHierarchyViewHolder) holder).itemView;
        View marginView = itemView.findViewById(holder.getMarginViewId());
        if (marginView == null) return;
        ViewGroup.LayoutParams params = marginView.getLayoutParams();
        // E.g. level 2 at density 3.0 gives 2 * 16 * 3 = 96 px; level 0 gives width 0.
        int width = Math.round(item.getLevel() * LEVEL_INDENT_DP * itemView.getResources().getDisplayMetrics().density);
        // With layout params the width is fixed exactly; without them only a minimum width can be
        // set.
        if (params != null) {
            params.width = width;
            marginView.setLayoutParams(params);
        } else {
            marginView.setMinimumWidth(width);
        }
    }

    /**
     * Holder of a row of the closed list.
     */
    public abstract static class HierarchyViewHolder implements IHierarchyViewHolder {
        public final View itemView;

        public HierarchyViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Holder of a row of the drop-down list.
     */
    public abstract static class DropDownHierarchyViewHolder implements IHierarchyViewHolder {
        public final View itemView;

        public DropDownHierarchyViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    /**
     * Implemented by adapters whose drop-down rows differ from their closed rows.
     */
    public interface DropDownViewHolderSupport<T extends HierarchyItem, DVH extends DropDownHierarchyViewHolder> {
        DVH onCreateDropDownHierarchyViewHolder(ViewGroup parent, int viewType);

        void onBindDropDownHierarchyViewHolder(DVH holder, int position);
    }
}
