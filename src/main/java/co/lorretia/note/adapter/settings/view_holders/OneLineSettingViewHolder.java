/*
 * Binds a single-line settings row and passes row taps to the adapter's listener.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class OneLineSettingViewHolder extends SettingBaseViewHolder<OneLineSettingViewHolder> {

    private TextView tvText;

    public OneLineSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
    }

    @Override
    public void onBindViewHolder(OneLineSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        if (item.getTextResId() != 0) {
            // Writes to this holder's own field; the factory passes the holder as its own
            // argument, so this is the same view.
            tvText.setText(item.getTextResId());
        } else {
            tvText.setText(item.getText());
        }
        setItemClickListener(item, onClickListener);
    }
}
