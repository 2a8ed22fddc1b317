/*
 * Holds the row container shared by every setting holder and offers it as the selection view. It
 * also provides the common inflater and the container click wiring that subclasses call from their
 * bind methods. The type parameter lets each subclass declare onBindViewHolder with its own holder
 * type.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.base.SelectionViewHolder;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * Base settings list item view holder.
 */

public abstract class SettingBaseViewHolder<T extends SettingBaseViewHolder> extends SelectionViewHolder {

    /**
     * Root container for an item view.
     */
    protected LinearLayout llContainer;

    public SettingBaseViewHolder(View itemView) {
        super(itemView);
        llContainer = itemView.findViewById(R.id.ll_container);
    }

    @Override
    public View getSelectionView() {
        return llContainer;
    }

    public abstract void onBindViewHolder(T holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onCLickListener);

    /**
     * Inflates with attachToRoot set to false, so the parent's layout parameters still apply while
     * RecyclerView stays in charge of adding the view.
     */
    public static View inflate(ViewGroup parent, int resLayout) {
        return LayoutInflater.from(parent.getContext()).inflate(resLayout, parent, false);
    }

    /**
     * Each call replaces the container's previous click listener, since a view keeps only one. A
     * null onClickListener leaves taps silent.
     */
    protected void setItemClickListener(SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        llContainer.setOnClickListener(view1 -> {
            if (onClickListener != null) {
                onClickListener.onItemClickListener(item);
            }
        });
    }
}
