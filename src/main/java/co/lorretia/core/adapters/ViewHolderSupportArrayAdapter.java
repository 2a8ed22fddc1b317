package co.lorretia.core.adapters;

import android.content.Context;
import androidx.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Array adapter that creates one holder per row view and keeps it as the view's tag, so a recycled
 * row is rebound without being inflated again.
 */
public abstract class ViewHolderSupportArrayAdapter<T, VH extends ViewHolderSupportArrayAdapter.ViewHolder> extends ArrayAdapter<T> {


    private DropDownViewHolderSupport dropDownViewHolder;

    protected List<T> items;


    public ViewHolderSupportArrayAdapter(Context context, List<T> items, @LayoutRes int layout) {

        super(context, layout, items);

        this.items = items;

        // Drop-down support is opt-in: only a subclass that also implements
        // DropDownViewHolderSupport gets custom drop-down rows, otherwise ArrayAdapter's default
        // is used.
        if(this instanceof ViewHolderSupportArrayAdapter.DropDownViewHolderSupport)
            dropDownViewHolder = (ViewHolderSupportArrayAdapter.DropDownViewHolderSupport) this;
    }

    @Override
    public int getCount() {
        // Count and items come from this field, which setItems replaces; the list given to the
        // super constructor is not updated there.
        return items.size();
    }

    @Override
    public T getItem(int i) { return items.size() != 0 ? items.get(i) : null;}

    public List<T> getItems() {
        return items;
    }

    public void setItems(ArrayList<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int i) { return i; }

    protected abstract VH onCreateViewHolder(ViewGroup parent, int viewType);
    protected abstract void onBindViewHolder(VH viewHolder, T item, int position);
    public abstract int getItemViewType(int position);


    @Override
    @Deprecated
    public View getView(int position, View convertView, ViewGroup viewGroup) {

        VH viewHolder;

        if (convertView == null)
        {
            // The view type is consulted only when a new holder is made; a recycled view keeps the
            // holder stored in its tag.
            viewHolder = onCreateViewHolder(viewGroup, getItemViewType(position));
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder = (VH) convertView.getTag();
        }

        // Null items, which come only from an empty list, are not bound and the row is returned as
        // it was.
        if (getItem(position) != null)
        {
            onBindViewHolder(viewHolder, getItem(position), position);
        }

        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {

        // Set only in the constructor, when this adapter implements DropDownViewHolderSupport.
        if (dropDownViewHolder != null) {

            DropDownViewHolder viewHolder;

            if (convertView == null) {
                viewHolder =  dropDownViewHolder.onCreateDropDownViewHolder(parent, getItemViewType(position));
                convertView = viewHolder.itemView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (DropDownViewHolder) convertView.getTag();
            }

            if (getItem(position) != null) {
                dropDownViewHolder.onBindDropDownViewHolder(viewHolder, getItem(position), position);
            }

            return convertView;
        }else{

        return super.getDropDownView(position, convertView, parent);
        }
    }


    public interface DropDownViewHolderSupport<T, VH extends ViewHolderSupportArrayAdapter.DropDownViewHolder>{

        public VH onCreateDropDownViewHolder(ViewGroup parent, int viewType);

        public void onBindDropDownViewHolder(VH viewHolder, T item, int position);
    }


    public static class ViewHolder {

        public View itemView;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class DropDownViewHolder {

        public View itemView;

        public DropDownViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
