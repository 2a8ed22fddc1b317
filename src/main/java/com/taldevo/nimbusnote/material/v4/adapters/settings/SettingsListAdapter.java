/*
 * Adapts a list of setting items to a RecyclerView by handing every view-type lookup, holder
 * creation and bind to SettingsListItemFactory, so the item's own type number picks the row
 * layout. The click listener kept by the base adapter is passed to each holder when it is bound.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings;

import android.content.Context;
import android.view.ViewGroup;

import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders.SettingBaseViewHolder;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

/**
 * Settings list view adapter. See {@link SettingListItem} for content.
 */

public class SettingsListAdapter extends SelectableRecyclerAdapter<SettingBaseViewHolder, SettingListItem> {

    public SettingsListAdapter(Context context) {
        super(context);
    }

    @Deprecated
    public SettingsListAdapter(Context context, List<SettingListItem> itemList, OnClickListener<SettingListItem> onClickListener) {
        super(context, itemList, onClickListener);
    }

    /**
     * Returning false opts these rows out of the top margin that the base adapter can add.
     */
    @Override
    protected boolean withTopMargin() {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return SettingsListItemFactory.getItemViewType(getItem(position));
    }

    @Override
    public SettingBaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SettingsListItemFactory.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(SettingBaseViewHolder holder, SettingListItem item, int position) {
        // The position is not passed on, because each holder reads everything it needs from the
        // item.
        SettingsListItemFactory.onBindViewHolder(holder, item, getOnClickListener());
    }
}
