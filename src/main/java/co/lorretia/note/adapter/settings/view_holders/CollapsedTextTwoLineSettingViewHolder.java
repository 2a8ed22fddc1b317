/*
 * Binds a settings row whose title is a single line of text and whose secondary text is a
 * collapsing view filled from the item's list of lines.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.view.collapse_text_view.CollapseTextView;

import com.bvblogic.nimbusnote.R;

public class CollapsedTextTwoLineSettingViewHolder extends SettingBaseViewHolder<CollapsedTextTwoLineSettingViewHolder> {

    private TextView tvText;
    private CollapseTextView tvSubtext;

    public CollapsedTextTwoLineSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
    }

    @Override
    public void onBindViewHolder(CollapsedTextTwoLineSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // Resource id first when non-zero; otherwise the plain string.
        if (item.getTextResId() != 0) {
            holder.tvText.setText(item.getTextResId());
        } else {
            holder.tvText.setText(item.getText());
        }

        // Only subTextArray feeds this view; subText and subTextResId play no part in this row.
        holder.tvSubtext.setText(item.getSubTextArray());
        // A row tap passes the item to the adapter listener, if one is set.
        setItemClickListener(item, onClickListener);
    }
}
