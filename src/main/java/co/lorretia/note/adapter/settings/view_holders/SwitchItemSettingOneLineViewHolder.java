/*
 * Binds a one-line row with a switch, storing each toggle in the item and reporting it to the
 * adapter's listener.
 */
package co.lorretia.note.adapter.settings.view_holders;

import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class SwitchItemSettingOneLineViewHolder extends SettingBaseViewHolder<SwitchItemSettingOneLineViewHolder> {

    private TextView tvText;
    private SwitchCompat switchCompat;

    public SwitchItemSettingOneLineViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        switchCompat = itemView.findViewById(R.id.switch_view);
    }

    @Override
    public void onBindViewHolder(SwitchItemSettingOneLineViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // Resource id first when non-zero; otherwise the plain string.
        if (item.getTextResId() != 0) {
            holder.tvText.setText(item.getTextResId());
        } else {
            holder.tvText.setText(item.getText());
        }

        // Clearing the listener first keeps setChecked from reporting the restored state on a
        // recycled row.
        holder.switchCompat.setOnCheckedChangeListener(null);
        holder.switchCompat.setChecked(item.isState());

        // A row tap flips the switch, which reaches the listener below, so there is one path for
        // reporting changes.
        holder.llContainer.setOnClickListener(view -> {
            switchCompat.setChecked(!switchCompat.isChecked());
        });

        holder.switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {
            // The state is written back before notifying, so the listener sees the new value.
            item.setState(b);
            onClickListener.onItemClickListener(item);
        });
    }
}
