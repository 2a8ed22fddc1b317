/*
 * Binds a one-line row with a title and a switch, keeping the switch, the item's state and the
 * adapter's listener in step. Tapping the row or the switch flips the state and reports the item.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * List item view holder with switch view on one line.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 */

public class SwitchItemSettingOneLineViewHolder extends SettingBaseViewHolder<SwitchItemSettingOneLineViewHolder> {

    private TextView tvText;

    private SwitchCompat switchCompat;

    public SwitchItemSettingOneLineViewHolder(View itemView) {
        super(itemView);

        tvText = itemView.findViewById(R.id.tv_text);
        switchCompat = itemView.findViewById(R.id.switch_view);
    }

    @Override
    public void onBindViewHolder(SwitchItemSettingOneLineViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        if (item.getTextResId() != 0)
            holder.tvText.setText(item.getTextResId());
        else
            holder.tvText.setText(item.getText());

        // The old change listener is removed first. Otherwise setChecked below would fire it for
        // whatever item this reused holder showed before.
        holder.switchCompat.setOnCheckedChangeListener(null);

        holder.switchCompat.setChecked(item.isState());

        // A row tap only toggles the switch. The change listener set next then stores the new
        // state in the item and calls onClickListener, which has no null check.
        holder.llContainer.setOnClickListener(view -> switchCompat.setChecked(!switchCompat.isChecked()));

        holder.switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {
            item.setState(b);
            onClickListener.onItemClickListener(item);
        });
    }
}
