/*
 * Feeds settings rows into a RecyclerView by handing every step to SettingsListItemFactory. The
 * view type is the item's own type, creation inflates the matching layout, and binding passes the
 * adapter's click listener on to the holder.
 */
package co.lorretia.note.adapter.settings;

import android.content.Context;
import android.view.ViewGroup;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.view_holders.SettingBaseViewHolder;

import java.util.List;

public class SettingsListAdapter extends SelectableRecyclerAdapter<SettingBaseViewHolder, SettingListItem> {

    public SettingsListAdapter(Context context) {
        super(context);
    }

    /**
     * Fills the list and sets the listener in one call through the base adapter.
     */
    @Deprecated
    public SettingsListAdapter(Context context, List<SettingListItem> dataSet, SelectableRecyclerAdapter.OnClickListener onClickListener) {
        super(context, dataSet, onClickListener);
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
        SettingsListItemFactory.onBindViewHolder(holder, item, getOnClickListener());
    }

    @Override
    protected boolean withTopMargin() {
        return false;
    }
}
