/*
 * Binds a separator row, filling its title the same way as the other rows do.
 */
package co.lorretia.note.adapter.common.view_holders;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

/**
 * Section title; with no text it is a plain gap between sections. It takes no taps.
 */
public class HeaderViewHolder extends CommonItemViewHolder {
    private TextView tvText;

    public HeaderViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
    }

    @Override
    public void onBindViewHolder(CommonListItem item, OnSingleTapListener<CommonListItem> listener) {
        setText(tvText, item.getTextResId(), item.getText());
        // Hidden only when the resource id is 0 and the text is null or empty; visibility is set
        // both ways so a recycled header that had no text shows again.
        tvText.setVisibility(item.getTextResId() == 0 && TextUtils.isEmpty(item.getText()) ? View.GONE : View.VISIBLE);
    }
}
