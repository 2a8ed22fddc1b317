/*
 * Binds a two-line setting row with a title and a detail subtitle. Each line comes from a string
 * resource when one is set and from raw text otherwise, and row taps go through the shared
 * container listener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * Two line item view holder with detail info item.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 */

public class EditNoteInfoSettingViewHolder extends SettingBaseViewHolder<EditNoteInfoSettingViewHolder> {

    private TextView tvText;
    private TextView tvSubtext;

    public EditNoteInfoSettingViewHolder(View itemView) {
        super(itemView);

        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);

    }

    @Override
    public void onBindViewHolder(EditNoteInfoSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        if (item.getTextResId() != 0)
            holder.tvText.setText(item.getTextResId());
        else
            holder.tvText.setText(item.getText());

        // The subtitle follows the same rule as the title: a non-zero resource id wins, so an item
        // that holds both a resource id and text shows the resource.
        if (item.getSubTextResId() != 0)
            holder.tvSubtext.setText(item.getSubTextResId());
        else
            holder.tvSubtext.setText(item.getSubText());

        setItemClickListener(item, onClickListener);
    }
}
