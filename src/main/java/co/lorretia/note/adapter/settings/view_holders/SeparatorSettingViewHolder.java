/*
 * Binds a section separator row by showing its caption; it sets no click handling.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class SeparatorSettingViewHolder extends SettingBaseViewHolder<SeparatorSettingViewHolder> {

    private TextView tvText;

    public SeparatorSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
    }

    @Override
    public void onBindViewHolder(SeparatorSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A non-zero resource id takes precedence over the plain string.
        if (item.getTextResId() != 0) {
            holder.tvText.setText(item.getTextResId());
        } else {
            holder.tvText.setText(item.getText());
        }
    }
}
