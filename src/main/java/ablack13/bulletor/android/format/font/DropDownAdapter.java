/*
 * Base adapter for drop-down lists. Each bound row gets a click handler that passes its item to
 * the listener, and the subclass then fills the row in onBindDropViewHolder. The anchor is the
 * button that DropDownButtonView.setAdapter registers.
 */
package ablack13.bulletor.android.format.font;

import ablack13.bulletor.android.common.ViewHolderSupportArrayAdapter;

import android.content.Context;
import android.view.View;

import java.util.List;

public abstract class DropDownAdapter<E, T extends DropDownAdapter.ViewHolder> extends ViewHolderSupportArrayAdapter<E, T> {

    protected OnItemClickListener<E> itemClickListener;

    /**
     * Holds the button this adapter was attached to. DropDownButtonView.setAdapter sets it.
     */
    protected DropDownButtonView anchor;

    public DropDownAdapter(Context context, List<E> items, int layout) {
        super(context, items, layout);
    }

    public void setItemClickListener(OnItemClickListener<E> itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    protected void setAnchor(DropDownButtonView anchor) {
        this.anchor = anchor;
    }

    /**
     * The handler is attached again on every bind because rows are recycled, and each must report
     * the item it currently shows. With no listener set, clicks do nothing.
     */
    @Override
    @Deprecated
    protected void onBindViewHolder(T viewHolder, final E item, int position) {

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (itemClickListener != null) {
                    itemClickListener.onitemClick(item);
                }
            }
        });

        onBindDropViewHolder(viewHolder, item, position);
    }

    protected abstract void onBindDropViewHolder(T viewHolder, final E item, int position);


    public static class ViewHolder extends ViewHolderSupportArrayAdapter.ViewHolder {

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener<E>{
        void onitemClick(E item);
    }
}
