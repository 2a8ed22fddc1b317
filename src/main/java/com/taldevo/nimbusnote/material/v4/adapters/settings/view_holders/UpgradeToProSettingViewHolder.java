/*
 * Binds the upgrade setting row, which has a title, a subtitle and a separate premium area. The
 * texts prefer nonzero string resource ids over plain text. The whole row registers its click
 * through the base class, while a tap on the premium area calls the item's own listener when it is
 * not null.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

public class UpgradeToProSettingViewHolder extends SettingBaseViewHolder<UpgradeToProSettingViewHolder> {
    private View llGetPremium;

    private TextView tvText;
    private TextView tvSubtext;

    public UpgradeToProSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
        llGetPremium = itemView.findViewById(R.id.ll_get_premium);
    }

    @Override
    public void onBindViewHolder(UpgradeToProSettingViewHolder viewHolder, final SettingListItem item,
                                 SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        if (item.getTextResId() != 0) {
            viewHolder.tvText.setText(item.getTextResId());
        } else {
            viewHolder.tvText.setText(item.getText());
        }
        // As with the title, a subtitle resource id of 0 means the plain subtitle text is used.
        if (item.getSubTextResId() != 0) {
            viewHolder.tvSubtext.setText(item.getSubTextResId());
        } else {
            viewHolder.tvSubtext.setText(item.getSubText());
        }

        setItemClickListener(item, onClickListener);

        // The listener is set again on every bind, so the premium tap always acts for the item
        // currently shown in this row.
        llGetPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getListener() != null) {
                    item.getListener().call();
                }
            }
        });
    }
}
