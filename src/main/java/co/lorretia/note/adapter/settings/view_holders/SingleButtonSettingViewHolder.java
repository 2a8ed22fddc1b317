/*
 * Binds a row that shows one button; its label comes from the item, and a tap runs the item's own
 * callback rather than the adapter's listener.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.Button;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class SingleButtonSettingViewHolder extends SettingBaseViewHolder<SingleButtonSettingViewHolder> {

    private Button button;

    public SingleButtonSettingViewHolder(View itemView) {
        super(itemView);

        button = itemView.findViewById(R.id.btn_logout);
    }

    @Override
    public void onBindViewHolder(SingleButtonSettingViewHolder holder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A non-zero resource id wins over the plain string.
        if (item.getTextResId() != 0) {
            holder.button.setText(item.getTextResId());
        } else {
            holder.button.setText(item.getText());
        }

        holder.button.setOnClickListener(v -> {
            // With no callback set on the item, a tap does nothing.
            if (item.getListener() != null) {
                item.getListener().call();
            }
        });
    }
}
