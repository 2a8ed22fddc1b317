/*
 * Binds a single-line setting row that shows only a title and passes row taps to the adapter's
 * listener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * Regular setting item with title on one line view holder.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 */

public class OneLineSettingViewHolder extends SettingBaseViewHolder<OneLineSettingViewHolder> {

    private TextView tvText;

    public OneLineSettingViewHolder(View itemView) {
        super(itemView);

        tvText = itemView.findViewById(R.id.tv_text);

    }

    @Override
    public void onBindViewHolder(OneLineSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // This writes through the holder's own field rather than through holder. Both name the
        // same view, because the factory binds each holder to itself. A resource id of zero falls
        // back to the item's text.
        if (item.getTextResId() != 0)
            tvText.setText(item.getTextResId());
        else
            tvText.setText(item.getText());

        setItemClickListener(item, onClickListener);
    }
}
