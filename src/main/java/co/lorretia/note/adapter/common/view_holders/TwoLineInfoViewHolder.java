/*
 * Binds a title and subtitle, each from its resource id or plain text. The list's tap listener is
 * never used.
 */
package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

/**
 * A title with its value under it. A tap runs the item's own callback; rows without one take no
 * taps.
 */
public class TwoLineInfoViewHolder extends CommonItemViewHolder {
    private TextView tvText;
    private TextView tvSubtext;

    public TwoLineInfoViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
    }

    @Override
    public void onBindViewHolder(CommonListItem item, OnSingleTapListener<CommonListItem> listener) {
        setText(tvText, item.getTextResId(), item.getText());
        setText(tvSubtext, item.getSubTextResId(), item.getSubText());
        if (item.getListener() != null) {
            // The callback is read again at click time, so it is the item's callback at that
            // moment.
            itemView.setOnClickListener(v -> item.getListener().call());
        } else {
            // Both reset for a holder reused from a row that had a callback. setOnClickListener
            // with a non-null listener makes the view clickable, so clickable must be cleared
            // here.
            itemView.setOnClickListener(null);
            itemView.setClickable(false);
        }
    }
}
