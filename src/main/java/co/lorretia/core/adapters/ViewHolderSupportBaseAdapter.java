/*
 * Gives a BaseAdapter subclass RecyclerView-style create-and-bind view holders. getView and
 * getDropDownView create a holder for each new row and store it in the row's tag; on recycling
 * they fetch it back and bind the current item. Drop-down rows get their own holders only when the
 * subclass also implements DropDownViewHolderSupport; otherwise the platform default is used.
 */
package co.lorretia.core.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class ViewHolderSupportBaseAdapter<T, VH extends ViewHolderSupportBaseAdapter.ViewHolder>
        extends BaseAdapter {

    protected List<T> items;
    /**
     * Set to this adapter itself when it implements DropDownViewHolderSupport, and null otherwise;
     * getDropDownView picks its path by it.
     */
    private DropDownViewHolderSupport dropDownViewHolder;

    public ViewHolderSupportBaseAdapter() {
        items = new ArrayList<>();
        // ерунда конечно, но ... дженерики удобная вещь, но от ошибок не спасают
        if (this instanceof DropDownViewHolderSupport)
            this.dropDownViewHolder = (DropDownViewHolderSupport) this;
    }

    public ViewHolderSupportBaseAdapter(List<T> items) {
        // The given list is kept as is, not copied, so later changes the caller makes to it show
        // up in the adapter.
        this.items = items;
        // ерунда конечно, но ... дженерики удобная вещь, но от ошибок не спасают
        if (this instanceof DropDownViewHolderSupport)
            this.dropDownViewHolder = (DropDownViewHolderSupport) this;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        // Positions past the end give null instead of throwing, and getView and getDropDownView
        // then skip binding.
        if (i >= items.size())
            return null;
        return items.get(i);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemsWithoutDataNotify(List<T> items) {
        // Nothing is redrawn until notifyDataSetChanged is called elsewhere.
        this.items = items;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    @Deprecated
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        VH viewHolder;
        if (convertView == null) {
            viewHolder = onCreateViewHolder(viewGroup, getItemViewType(position));
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        } else
            viewHolder = (VH) convertView.getTag();
        if (getItem(position)!=null) { // я боюсь вылетов
            onBindViewHolder(viewHolder, getItem(position), position);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        if (dropDownViewHolder!=null) {
            DropDownViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = dropDownViewHolder.onCreateDropDownViewHolder(parent, getItemViewType(position));
                convertView = viewHolder.itemView;
                convertView.setTag(viewHolder);
            } else
                viewHolder = (DropDownViewHolder) convertView.getTag();
            if (getItem(position)!=null) { // я боюсь вылетов
                dropDownViewHolder.onBindDropDownViewHolder(viewHolder, getItem(position), position);
            }
            return convertView;
        } else {
            return super.getDropDownView(position, convertView, parent);
        }
    }

    @Override
    public abstract int getItemViewType(int position);

    protected abstract VH  onCreateViewHolder(ViewGroup parent, int viewType);

    protected abstract void onBindViewHolder(VH holder, T item, int position);


    public static class ViewHolder {
        public View itemView;
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public interface DropDownViewHolderSupport<T, VH extends DropDownViewHolder> {
        VH  onCreateDropDownViewHolder(ViewGroup parent, int viewType);
        void onBindDropDownViewHolder(VH holder, T item, int position);
    }


    public static class DropDownViewHolder<F, D> {
        public View itemView;
        public DropDownViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
