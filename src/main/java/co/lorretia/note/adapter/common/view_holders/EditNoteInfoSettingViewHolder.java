/*
 * Binds one row of the common settings list: a title and a subtitle, each taken from its string
 * resource when the resource id is non-zero and from the item's plain text otherwise. Taps
 * anywhere on the row are passed to the adapter's listener with the bound item.
 */
package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

public class EditNoteInfoSettingViewHolder extends CommonItemViewHolder {
    private TextView tvText;
    private TextView tvSubtext;

    public EditNoteInfoSettingViewHolder(View itemViewHolder) {
        super(itemViewHolder);
        tvText = itemViewHolder.findViewById(R.id.tv_text);
        tvSubtext = itemViewHolder.findViewById(R.id.tv_subtext);
    }

    @Override
    public void onBindViewHolder(CommonListItem commonListItem, OnSingleTapListener<CommonListItem> listener) {
        // A resource id of 0 means no resource was set, so the plain text is shown instead. For
        // example, an item with text resource 0 and text "Info" shows "Info".
        if (commonListItem.getTextResId() != 0)
            tvText.setText(commonListItem.getTextResId());
        else
            tvText.setText(commonListItem.getText());

        if (commonListItem.getSubTextResId() != 0)
            tvSubtext.setText(commonListItem.getSubTextResId());
        else
            tvSubtext.setText(commonListItem.getSubText());

        // The listener is captured at bind time, so a recycled row always reports the item it was
        // last bound to. When no listener is given, a tap does nothing.
        itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onShortTapListener(commonListItem);
        });
    }
}
