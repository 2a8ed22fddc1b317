/*
 * Binds a settings row with a title and a subtitle. A tap on the whole row goes through the base
 * class's item click handling, and a tap on the detail area runs the item's own callback when the
 * item has one.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class TwoLineDetailSettingViewHolder extends SettingBaseViewHolder<TwoLineDetailSettingViewHolder> {
    private TextView tvText;
    private TextView tvSubtext;
    private LinearLayout llDetail;

    public TwoLineDetailSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
        llDetail = itemView.findViewById(R.id.ll_detail);
    }

    @Override
    public void onBindViewHolder(TwoLineDetailSettingViewHolder viewHolder, final SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A resource id of 0 means none is set, so the item's plain string is shown instead.
        if (item.getTextResId() != 0) {
            viewHolder.tvText.setText(item.getTextResId());
        } else {
            viewHolder.tvText.setText(item.getText());
        }

        // The subtitle uses the same rule: a non-zero resource id wins over the plain string.
        if (item.getSubTextResId() != 0) {
            viewHolder.tvSubtext.setText(item.getSubTextResId());
        } else {
            viewHolder.tvSubtext.setText(item.getSubText());
        }

        setItemClickListener(item, onClickListener);

        // This handler is separate from the row's click handling above. When the item has no
        // listener, a tap on the detail area does nothing.
        llDetail.setOnClickListener((View.OnClickListener) v -> {
            if (item.getListener() != null) {
                item.getListener().call();
            }
        });
    }
}
