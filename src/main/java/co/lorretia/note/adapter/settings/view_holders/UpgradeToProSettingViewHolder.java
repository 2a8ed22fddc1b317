/*
 * Binds the settings row that offers an upgrade, showing a title and a subtitle. A tap on the row
 * goes through the base class's item click handling. A tap on the premium button area runs the
 * item's own callback.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class UpgradeToProSettingViewHolder extends SettingBaseViewHolder<UpgradeToProSettingViewHolder> {
    private TextView tvText;
    private TextView tvSubtext;
    private View llGetPremium;

    public UpgradeToProSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
        llGetPremium = itemView.findViewById(R.id.ll_get_premium);
    }

    @Override
    public void onBindViewHolder(UpgradeToProSettingViewHolder viewHolder, final SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A resource id of 0 means none is set, so the item's plain string is shown instead.
        if (item.getTextResId()!=0){
            viewHolder.tvText.setText(item.getTextResId());
        } else {
            viewHolder.tvText.setText(item.getText());
        }

        // The subtitle uses the same rule: a non-zero resource id is preferred over the plain
        // string.
        if (item.getSubTextResId()!=0){
            viewHolder.tvSubtext.setText(item.getSubTextResId());
        } else {
            viewHolder.tvSubtext.setText(item.getSubText());
        }

        setItemClickListener(item, onClickListener);

        // The button area has its own handler, separate from the row's click handling. It does
        // nothing when the item carries no listener.
        llGetPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.getListener() != null) {
                    item.getListener().call();
                }
            }
        });
    }
}
