/*
 * Binds a row with an icon, a label and a checkbox, where both the box and the whole row report
 * taps to the adapter's listener.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class QuickWidgetSettingViewHolder extends SettingBaseViewHolder<QuickWidgetSettingViewHolder> {

    private ImageView ivIco;
    private TextView tvLabel;
    private CheckBox checkBox;

    public QuickWidgetSettingViewHolder(View itemView) {
        super(itemView);

        ivIco = itemView.findViewById(R.id.ic_icon);
        tvLabel = itemView.findViewById(R.id.tv_label);
        checkBox = itemView.findViewById(R.id.checkbox);
    }

    @Override
    public void onBindViewHolder(QuickWidgetSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // Shows the drawable id stored on the item, which is 0 when the item never set one.
        holder.ivIco.setImageResource(item.getIco());
        if (item.getTextResId() != 0) {
            holder.tvLabel.setText(item.getTextResId());
        } else {
            holder.tvLabel.setText(item.getText());
        }

        // The box is wired with a click listener rather than a checked-change listener, so setting
        // its state here reports nothing.
        holder.checkBox.setChecked(item.isState());
        // A tap on the box toggles the box itself and then passes the item on; this holder does
        // not write the item's state.
        holder.checkBox.setOnClickListener(view -> {
            onClickListener.onItemClickListener(item);
        });

        llContainer.setOnClickListener(view -> {
            // Sets the box to the opposite of the item's stored state, e.g. false when the state
            // is true, and then notifies the listener.
            checkBox.setChecked(!item.isState());
            onClickListener.onItemClickListener(item);
        });
    }
}
