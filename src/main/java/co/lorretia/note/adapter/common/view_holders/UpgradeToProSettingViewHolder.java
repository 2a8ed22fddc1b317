/*
 * Binds the upgrade row of the settings list: a title and subtitle, taken from resources when
 * their ids are non-zero and from text otherwise, plus a premium button. The row and the button
 * lead to separate actions. The row tap goes to the adapter's listener, while the button runs the
 * callback stored on the item itself.
 */
package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

import com.bvblogic.nimbusnote.R;

public class UpgradeToProSettingViewHolder extends CommonItemViewHolder {
    private TextView tvText;
    private TextView tvSubtext;
    private View llGetPremium;

    public UpgradeToProSettingViewHolder(View itemViewHolder) {
        super(itemViewHolder);
        tvText = itemViewHolder.findViewById(R.id.tv_text);
        tvSubtext = itemViewHolder.findViewById(R.id.tv_subtext);
        llGetPremium = itemViewHolder.findViewById(R.id.ll_get_premium);
    }

    @Override
    public void onBindViewHolder(CommonListItem commonListItem, OnSingleTapListener<CommonListItem> listener) {
        // Same rule as the subtitle below: a non-zero resource id wins, and 0 falls back to the
        // item's text.
        if(commonListItem.getTextResId() != 0)
            tvText.setText(commonListItem.getTextResId());
        else
            tvText.setText(commonListItem.getText());

        if(commonListItem.getSubTextResId() != 0)
            tvSubtext.setText(commonListItem.getSubTextResId());
        else
            tvSubtext.setText(commonListItem.getSubText());

        itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onShortTapListener(commonListItem);
        });

        // The button has its own click listener, so a tap on it is consumed there and does not
        // also fire the row listener. If the item carries no callback, a tap on the button has no
        // effect.
        llGetPremium.setOnClickListener(v -> {
            if (commonListItem.getListener() != null)
                commonListItem.getListener().call();

        });
    }
}
