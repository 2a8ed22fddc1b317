/*
 * Binds a two-line row with a title, a subtitle and a switch. The switch mirrors the item's state,
 * and any change, whether from the switch or from a row tap, writes the new state back to the item
 * and reports it to the adapter's listener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * List item view holder with switch view.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 */

public class SwitchItemSettingViewHolder extends SettingBaseViewHolder<SwitchItemSettingViewHolder> {

    private TextView tvText;
    private TextView tvSubtext;

    private SwitchCompat switchCompat;

    public SwitchItemSettingViewHolder(View itemView) {
        super(itemView);

        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
        switchCompat = itemView.findViewById(R.id.switch_view);

    }

    @Override
    public void onBindViewHolder(SwitchItemSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        if (item.getTextResId() != 0)
            holder.tvText.setText(item.getTextResId());
        else
            holder.tvText.setText(item.getText());

        if (item.getSubTextResId() != 0)
            holder.tvSubtext.setText(item.getSubTextResId());
        else
            holder.tvSubtext.setText(item.getSubText());

        // Clearing the listener before setChecked keeps the restore from being reported. For
        // example, if a holder last bound to an item that was on is rebound to an item that is
        // off, the old lambda would otherwise set the previous item's state to false and call
        // onClickListener during binding.
        holder.switchCompat.setOnCheckedChangeListener(null);

        holder.switchCompat.setChecked(item.isState());

        // Row taps go through the switch, so both paths share one update-and-report step.
        holder.llContainer.setOnClickListener(view -> switchCompat.setChecked(!switchCompat.isChecked()));

        holder.switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {
            item.setState(b);
            onClickListener.onItemClickListener(item);
        });
    }
}
