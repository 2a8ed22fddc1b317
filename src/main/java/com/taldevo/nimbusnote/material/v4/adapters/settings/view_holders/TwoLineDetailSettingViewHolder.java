/*
 * Binds a two-line setting row whose detail layout has its own tap action. The title and subtitle
 * each prefer a nonzero string resource id over plain text. After the row click is registered
 * through the base class, a tap on the detail layout calls the item's listener when one is set.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

public class TwoLineDetailSettingViewHolder extends SettingBaseViewHolder<TwoLineDetailSettingViewHolder> {
    private LinearLayout llDetail;

    private TextView tvText;
    private TextView tvSubtext;

    public TwoLineDetailSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
        llDetail = itemView.findViewById(R.id.ll_detail);
    }

    @Override
    public void onBindViewHolder(TwoLineDetailSettingViewHolder viewHolder, final SettingListItem item,
                                 SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A resource id of 0 means there is no resource, so the plain text getter supplies the
        // title.
        if (item.getTextResId() != 0) {
            viewHolder.tvText.setText(item.getTextResId());
        } else {
            viewHolder.tvText.setText(item.getText());
        }
        if (item.getSubTextResId() != 0) {
            viewHolder.tvSubtext.setText(item.getSubTextResId());
        } else {
            viewHolder.tvSubtext.setText(item.getSubText());
        }

        setItemClickListener(item, onClickListener);

        // Each bind replaces the previous listener, so a recycled row never runs the listener of
        // the item it showed before.
        llDetail.setOnClickListener(v -> {
            if (item.getListener() != null) {
                item.getListener().call();
            }
        });
    }
}
