/*
 * Binds a settings row with a title, a subtitle and an on/off switch, keeping the switch and the
 * item's stored state in step. A tap on the row or on the switch flips the state, stores it in the
 * item and hands the item to the adapter's click listener.
 */
package co.lorretia.note.adapter.settings.view_holders;

import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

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
    public void onBindViewHolder(SwitchItemSettingViewHolder viewHolder, final SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A resource id of 0 means no resource is set, so the plain text is shown instead; the
        // subtitle follows the same rule.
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

        // The old listener is removed first, so setting a recycled switch to this item's state
        // does not run the previous item's callback.
        viewHolder.switchCompat.setOnCheckedChangeListener(null);
        viewHolder.switchCompat.setChecked(item.isState());
        // Flipping the switch here runs the listener set below, so a tap on the row and a tap on
        // the switch take the same path.
        viewHolder.llContainer.setOnClickListener(view -> switchCompat.setChecked(!switchCompat.isChecked()));
        viewHolder.switchCompat.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            // The item is updated before the listener is called, so the listener receives the new
            // state.
            item.setState(isChecked);
            onClickListener.onItemClickListener(item);
        });
    }
}
