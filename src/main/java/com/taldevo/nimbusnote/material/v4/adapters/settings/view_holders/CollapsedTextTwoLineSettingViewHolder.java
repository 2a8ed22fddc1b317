/*
 * Binds a setting row whose title is a plain TextView and whose subtitle is a CollapseTextView
 * filled from the item's subtext array. A row tap is reported through the shared container
 * listener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.ui.views.collapse_text_view.CollapseTextView;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * Two lines item view holder with collapsed text view.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 * @see CollapseTextView
 */
public class CollapsedTextTwoLineSettingViewHolder extends SettingBaseViewHolder<CollapsedTextTwoLineSettingViewHolder> {

    private TextView tvText;
    private CollapseTextView tvSubtext;

    public CollapsedTextTwoLineSettingViewHolder(View itemView) {
        super(itemView);

        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);

    }

    @Override
    public void onBindViewHolder(CollapsedTextTwoLineSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A text resource id of 0 means no resource was set, so the raw text string is shown
        // instead.
        if (item.getTextResId() != 0)
            holder.tvText.setText(item.getTextResId());
        else
            holder.tvText.setText(item.getText());
        // The subtitle has no resource-id fallback, unlike the title; it is always filled from the
        // array.
        holder.tvSubtext.setText(item.getSubTextArray());

        setItemClickListener(item, onClickListener);
    }
}
