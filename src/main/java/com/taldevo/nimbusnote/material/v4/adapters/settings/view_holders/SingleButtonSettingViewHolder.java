/*
 * Binds a row holding a single button whose label comes from the item and whose tap runs the
 * item's own listener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.Button;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * Button in user's list item view holder.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 */

public class SingleButtonSettingViewHolder extends SettingBaseViewHolder<SingleButtonSettingViewHolder> {

    private Button button;

    public SingleButtonSettingViewHolder(View itemView) {
        super(itemView);

        button = itemView.findViewById(R.id.btn_logout);

    }

    @Override
    public void onBindViewHolder(SingleButtonSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        if (item.getTextResId() != 0)
            holder.button.setText(item.getTextResId());
        else
            holder.button.setText(item.getText());

        // The adapter's onClickListener is not used. A tap calls the item's listener, and if the
        // item has none the button does nothing. No container click listener is set, so only the
        // button reacts to taps.
        holder.button.setOnClickListener(v -> {
            if (item.getListener() != null)
                item.getListener().call();
        });
    }
}
