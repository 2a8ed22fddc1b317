/*
 * Binds a separator row that shows only a title, taken from the item's string resource when its id
 * is non-zero and from its raw text otherwise.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 *  Textual separator item view holder.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 */

public class SeparatorSettingViewHolder extends SettingBaseViewHolder<SeparatorSettingViewHolder> {

    private TextView tvText;

    public SeparatorSettingViewHolder(View itemView) {
        super(itemView);

        tvText = itemView.findViewById(R.id.tv_text);
    }

    @Override
    public void onBindViewHolder(SeparatorSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // This holder attaches no click listener and ignores onClickListener, so taps on a
        // separator are not reported.
        if (item.getTextResId() != 0)
            holder.tvText.setText(item.getTextResId());
        else
            holder.tvText.setText(item.getText());
    }


}
