/*
 * Binds a text row with a checkbox to a settings item, keeping the item's state in step with the
 * box and reporting each change to the adapter's listener.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class CheckBoxItemSettingViewHolder extends SettingBaseViewHolder<CheckBoxItemSettingViewHolder> {

    private TextView tvText;
    private CompoundButton switchCompat;

    public CheckBoxItemSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        switchCompat = itemView.findViewById(R.id.checkbox);
    }

    @Override
    public void onBindViewHolder(CheckBoxItemSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A non-zero resource id takes precedence; otherwise the plain string is shown.
        if (item.getTextResId() != 0) {
            holder.tvText.setText(item.getTextResId());
        } else {
            holder.tvText.setText(item.getText());
        }

        // The old listener is removed before the stored state is applied, so restoring a recycled
        // row does not report a change the user never made.
        holder.switchCompat.setOnCheckedChangeListener(null);
        holder.switchCompat.setChecked(item.isState());

        // Tapping the row flips the box, which runs the checked-change listener below and reports
        // the change there.
        holder.llContainer.setOnClickListener(view -> switchCompat.setChecked(!switchCompat.isChecked()));

        holder.switchCompat.setOnCheckedChangeListener((compoundButton, b) -> {
            // The new state is stored before the listener runs, so the listener reads the updated
            // value.
            item.setState(b);
            onClickListener.onItemClickListener(item);
        });
    }
}
