/*
 * Binds a quick-access row with an icon, a label and a checkbox whose checked state mirrors the
 * item's state. Tapping either the checkbox or the whole row reports the item to the adapter's
 * listener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.settings.view_holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * Quick access list item holder.
 *
 * @see SettingListItem
 * @see SettingsListAdapter
 */

public class QuickWidgetSettingViewHolder extends SettingBaseViewHolder<QuickWidgetSettingViewHolder> {

    private ImageView ivIco;
    private TextView tvLabel;
    private CheckBox checkBox;

    public QuickWidgetSettingViewHolder(View itemView) {
        super(itemView);

        ivIco = itemView.findViewById(R.id.ic_icon);
        tvLabel = itemView.findViewById(R.id.tv_label);
        checkBox = itemView.findViewById(com.facebook.R.id.checkbox);
    }

    @Override
    public void onBindViewHolder(QuickWidgetSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        holder.ivIco.setImageResource(item.getIco());
        if (item.getTextResId() != 0)
            holder.tvLabel.setText(item.getTextResId());
        else
            holder.tvLabel.setText(item.getText());

        holder.checkBox.setChecked(item.isState());
        // A tap on the box lets the platform toggle it and then notifies the listener. The
        // listener is called without a null check, so this row needs a listener.
        holder.checkBox.setOnClickListener(view -> onClickListener.onItemClickListener(item));

        // A row tap sets the box to the opposite of the item's stored state, not of the box's
        // current look. This method never writes the item's state.
        llContainer.setOnClickListener((View v) -> {
            checkBox.setChecked(!item.isState());
            onClickListener.onItemClickListener(item);
        });
    }
}
