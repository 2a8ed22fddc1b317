/*
 * Binds a settings row with a title and a subtitle. A tap on the whole row goes through the base
 * class's item click handling. A separate detail area inside the row runs the item's own callback
 * instead.
 */
package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;

import com.bvblogic.nimbusnote.R;

public class TwoLineCopySettingViewHolder extends SettingBaseViewHolder<TwoLineCopySettingViewHolder> {
    private TextView tvText;
    private TextView tvSubtext;
    private RelativeLayout llDetail;

    public TwoLineCopySettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        tvSubtext = itemView.findViewById(R.id.tv_subtext);
        llDetail = itemView.findViewById(R.id.ll_detail);
    }

    @Override
    public void onBindViewHolder(TwoLineCopySettingViewHolder viewHolder, final SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        // A text resource id of 0 means none is set, so the item's plain string is used instead.
        if (item.getTextResId()!=0){
            viewHolder.tvText.setText(item.getTextResId());
        } else {
            viewHolder.tvText.setText(item.getText());
        }

        // The subtitle uses the same rule: a resource id if it is non-zero, the plain string
        // otherwise.
        if (item.getSubTextResId()!=0){
            viewHolder.tvSubtext.setText(item.getSubTextResId());
        } else {
            viewHolder.tvSubtext.setText(item.getSubText());
        }

        setItemClickListener(item, onClickListener);

        // Taps on the detail area run the item's own callback rather than the adapter listener. If
        // the item has no callback, the tap does nothing.
        llDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(item.getListener() != null) {
                    item.getListener().call();
                }
            }
        });
    }
}
