/*
 * Binds a two-line settings row, title and secondary text, and passes row taps to the adapter's
 * listener.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class EditNoteInfoSettingViewHolder extends SettingBaseViewHolder<EditNoteInfoSettingViewHolder> {

    private TextView tvText;
    private TextView tvSubtext;

    public EditNoteInfoSettingViewHolder(View itemView) {
        super(itemView);

        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
    }

    @Override
    public void onBindViewHolder(EditNoteInfoSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A non-zero resource id wins for the title; otherwise the string is used.
        if (item.getTextResId() != 0) {
            holder.tvText.setText(item.getTextResId());
        } else {
            holder.tvText.setText(item.getText());
        }

        // The secondary text follows the same rule: subTextResId when non-zero, else subText,
        // which may be null.
        if (item.getSubTextResId() != 0) {
            holder.tvSubtext.setText(item.getSubTextResId());
        } else {
            holder.tvSubtext.setText(item.getSubText());
        }

        setItemClickListener(item, onClickListener);
    }
}
