/*
 * Binds a two-line row, title and subtitle each from resource id or text. Unlike the info row, it
 * always takes taps and sends them to the list's listener.
 */
package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

public class TwoLineViewHolder extends CommonItemViewHolder {
    private TextView tvText;
    private TextView tvSubtext;

    public TwoLineViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
    }

    @Override
    public void onBindViewHolder(CommonListItem item, OnSingleTapListener<CommonListItem> listener) {
        setText(tvText, item.getTextResId(), item.getText());
        setText(tvSubtext, item.getSubTextResId(), item.getSubText());
        // Set on each bind so a recycled row reports its current item; a null listener leaves the
        // tap unanswered.
        itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onShortTapListener(item);
        });
    }
}
