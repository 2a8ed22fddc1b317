/*
 * Shows a settings row with a title and a subtitle, each from a string resource when its id is
 * non-zero and from plain text otherwise. A tap on the row reports the bound item to the listener
 * the adapter passes in.
 */
package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

public class TwoLineCopySettingViewHolder extends CommonItemViewHolder {
    private TextView tvText;
    private TextView tvSubtext;

    public TwoLineCopySettingViewHolder(View itemViewHolder) {
        super(itemViewHolder);
        tvText = itemViewHolder.findViewById(R.id.tv_text);
        tvSubtext = itemViewHolder.findViewById(R.id.tv_subtext);
    }

    @Override
    public void onBindViewHolder(CommonListItem commonListItem, OnSingleTapListener<CommonListItem> listener) {
        // Zero marks "no resource id", so the text getter is used. This keeps items built from
        // runtime strings working in the same layout.
        if (commonListItem.getTextResId() != 0)
            tvText.setText(commonListItem.getTextResId());
        else
            tvText.setText(commonListItem.getText());

        if (commonListItem.getSubTextResId() != 0)
            tvSubtext.setText(commonListItem.getSubTextResId());
        else
            tvSubtext.setText(commonListItem.getSubText());

        // Rebinding replaces the previous click listener, so a reused view never reports an old
        // item. A null listener turns the row into a passive display.
        itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onShortTapListener(commonListItem);
        });
    }
}
