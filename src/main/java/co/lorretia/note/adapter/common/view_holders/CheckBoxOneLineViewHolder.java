/*
 * Binds a one-line checkbox row. The checkbox listener is the only path that writes the item's
 * state and calls the list's listener; a row click just flips the checkbox, so it goes through
 * that same path.
 */
package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

/**
 * A row with a checkbox. A row tap toggles it; the toggle is stored in the item's state and
 * reported as a tap.
 */
public class CheckBoxOneLineViewHolder extends CommonItemViewHolder {
    private TextView tvText;
    private CompoundButton checkBox;

    public CheckBoxOneLineViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        checkBox = itemView.findViewById(R.id.checkbox);
    }

    @Override
    public void onBindViewHolder(CommonListItem item, OnSingleTapListener<CommonListItem> listener) {
        setText(tvText, item.getTextResId(), item.getText());

        // Cleared first, so restoring this item's state on a recycled holder doesn't write into
        // the previous item or report a toggle.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(item.isState());
        checkBox.setOnCheckedChangeListener((button, isChecked) -> {
            item.setState(isChecked);
            if (listener != null)
                listener.onShortTapListener(item);
        });
        // setChecked fires the checkbox listener above, so a row tap is stored and reported as a
        // tap once.
        itemView.setOnClickListener(v -> checkBox.setChecked(!checkBox.isChecked()));
    }
}
