/*
 * Binds the plain two-line setting row, which has only a title and a subtitle. Each text comes
 * from a string resource when its id is nonzero and from plain text otherwise. Clicks go only
 * through the listener that the base class registers.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

public class TwoLineSettingViewHolder extends SettingBaseViewHolder<TwoLineSettingViewHolder> {
    private TextView tvText;
    private TextView tvSubtext;

    public TwoLineSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
    }

    @Override
    public void onBindViewHolder(TwoLineSettingViewHolder viewHolder, SettingListItem item,
                                 SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A resource id of 0 falls back to the plain text, for example for text built at runtime.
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
    }
}
