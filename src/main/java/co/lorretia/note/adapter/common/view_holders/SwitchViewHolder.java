package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.lorretia.note.adapter.base.interfaces.OnSingleSwitchListener;
import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

/**
 * A row with a switch, with or without a second line. A toggle is stored in the item's state and
 * reported to a switch listener, or as a tap to a plain one. With a switch listener a tap on the
 * row is a plain tap; otherwise it toggles the switch.
 */
public class SwitchViewHolder extends CommonItemViewHolder {
    private TextView tvText;
    private TextView tvSubtext;
    private CompoundButton switchView;

    public SwitchViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
        switchView = itemView.findViewById(R.id.switch_view);
    }

    @Override
    public void onBindViewHolder(CommonListItem item, OnSingleTapListener<CommonListItem> listener) {
        setText(tvText, item.getTextResId(), item.getText());
        if (tvSubtext != null) {
            setText(tvSubtext, item.getSubTextResId(), item.getSubText());
        }

        // The old listener goes first, so restoring this item's state does not report a toggle.
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(item.isState());
        switchView.setOnCheckedChangeListener((button, isChecked) -> {
            item.setState(isChecked);
            if (listener instanceof OnSingleSwitchListener) {
                ((OnSingleSwitchListener<CommonListItem>) listener).onItemSwitchListener(item);
            } else if (listener != null) {
                listener.onShortTapListener(item);
            }
        });

        itemView.setOnClickListener(v -> {
            if (listener instanceof OnSingleSwitchListener) {
                listener.onShortTapListener(item);
            } else {
                switchView.setChecked(!switchView.isChecked());
            }
        });
    }
}
