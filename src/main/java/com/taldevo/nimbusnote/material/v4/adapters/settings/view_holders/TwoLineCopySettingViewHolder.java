/*
 * Binds a setting row that shows a title and a subtitle, each taken from a string resource when
 * its id is nonzero and from plain text otherwise. The constructor looks up the two text views and
 * a detail layout once. The bind step fills in the texts, registers the row click through the base
 * class, and makes a tap on the detail layout run the item's own listener, if it has one.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

public class TwoLineCopySettingViewHolder extends SettingBaseViewHolder<TwoLineCopySettingViewHolder> {
    private RelativeLayout llDetail;

    private TextView tvText;
    private TextView tvSubtext;

    public TwoLineCopySettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
        llDetail = itemView.findViewById(R.id.ll_detail);
    }

    @Override
    public void onBindViewHolder(TwoLineCopySettingViewHolder viewHolder, final SettingListItem item,
                                 SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A resource id of 0 means there is no resource, so the item's plain text string is shown
        // instead.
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

        llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getListener() != null) {
                    item.getListener().call();
                }
            }
        });
    }
}
