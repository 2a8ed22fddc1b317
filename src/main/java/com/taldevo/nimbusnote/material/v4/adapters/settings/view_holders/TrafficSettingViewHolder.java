/*
 * Binds a row showing a title and a progress bar filled with the current and maximum traffic read
 * from the account manager. Row taps go to the adapter's listener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.norneno.nimbussdk.manager.AccountManager;
import com.norneno.nimbussdk.net.NimbusSDK;

/**
 * Synchronization traffic indicator list item view holder.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 */

public class TrafficSettingViewHolder extends SettingBaseViewHolder<TrafficSettingViewHolder> {

    private TextView tvText;
    private ProgressBar progressBar;

    public TrafficSettingViewHolder(View itemView) {
        super(itemView);

        tvText = itemView.findViewById(R.id.tv_text);
        progressBar = itemView.findViewById(com.google.android.gms.R.id.progressBar);
    }

    @Override
    public void onBindViewHolder(TrafficSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // The values are read once per bind, so the bar changes only when the row is bound again.
        AccountManager manager = NimbusSDK.getAccountManager();
        if (item.getTextResId() != 0)
            holder.tvText.setText(item.getTextResId());
        else
            holder.tvText.setText(item.getText());

        // The max is set before the progress because setProgress clamps to the current maximum.
        // With the default max of 100, a progress of 500 set first would be cut to 100. Both
        // values are cast to int, and the fill is current over max, so 25 of 100 shows a
        // quarter-full bar.
        holder.progressBar.setMax((int) manager.getTrafficMax());
        holder.progressBar.setProgress((int) manager.getTrafficCurrent());

        setItemClickListener(item, onClickListener);
    }
}
