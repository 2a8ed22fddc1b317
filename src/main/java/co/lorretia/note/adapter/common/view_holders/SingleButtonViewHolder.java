/*
 * Binds a row holding one button, labelled from the resource id or the plain text. The list's tap
 * listener is unused and no click listener is set on the row itself.
 */
package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.Button;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

/**
 * A row with one button that runs the item's own callback.
 */
public class SingleButtonViewHolder extends CommonItemViewHolder {
    private Button button;

    public SingleButtonViewHolder(View itemView) {
        super(itemView);
        button = itemView.findViewById(R.id.btn_logout);
    }

    @Override
    public void onBindViewHolder(CommonListItem item, OnSingleTapListener<CommonListItem> listener) {
        // Same rule as the setText helper, written inline for a Button.
        if (item.getTextResId() != 0) {
            button.setText(item.getTextResId());
        } else {
            button.setText(item.getText());
        }
        // The callback is read at click time; with none set, a click does nothing.
        button.setOnClickListener(v -> {
            if (item.getListener() != null)
                item.getListener().call();
        });
    }
}
