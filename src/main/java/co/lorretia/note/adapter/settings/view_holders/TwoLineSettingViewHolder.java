/*
 * Binds a plain settings row that shows a title and a subtitle. Taps are left to the base class's
 * item click handling.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class TwoLineSettingViewHolder extends SettingBaseViewHolder<TwoLineSettingViewHolder> {
    private TextView tvText;
    private TextView tvSubtext;

    public TwoLineSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
    }

    @Override
    public void onBindViewHolder(TwoLineSettingViewHolder viewHolder,  SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A text resource id of 0 means none is set, so the item's plain string is shown instead.
        if (item.getTextResId() != 0) {
            viewHolder.tvText.setText(item.getTextResId());
        } else {
            viewHolder.tvText.setText(item.getText());
        }

        // The subtitle uses the same rule: a non-zero resource id is preferred over the plain
        // string.
        if (item.getSubTextResId() != 0) {
            viewHolder.tvSubtext.setText(item.getSubTextResId());
        } else {
            viewHolder.tvSubtext.setText(item.getSubText());
        }

        // This is the row's only tap handling. This row has no inner area with a callback of its
        // own.
        setItemClickListener(item, onClickListener);
    }
}
