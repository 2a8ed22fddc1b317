package co.lorretia.note.adapter.settings.view_holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.db.dao.DaoProvider;

import com.bvblogic.nimbusnote.R;

/**
 * Row with a title and a bar showing traffic used against the current workspace's limit.
 */
public class TrafficSettingViewHolder extends SettingBaseViewHolder<TrafficSettingViewHolder> {
    private TextView tvText;
    private ProgressBar progressBar;

    public TrafficSettingViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        progressBar = itemView.findViewById(R.id.progressBar);
    }

    @Override
    public void onBindViewHolder(TrafficSettingViewHolder viewHolder, SettingListItem item, SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener) {
        if (item.getTextResId() != 0) {
            viewHolder.tvText.setText(item.getTextResId());
        } else {
            viewHolder.tvText.setText(item.getText());
        }
        // The workspace is read again on every bind, so the bar shows usage as of the last bind.
        IWorkSpace workSpace= DaoProvider.getWorkSpaceDao().getCurrent();
        long trafficCurrent = workSpace.getUsageTraffic(); //Bytes
        long trafficMax = workSpace.getLimitTraffic(); //Bytes

        // Max is set before progress because ProgressBar clamps progress to the current max. For
        // example, 50 of 100 fills half the bar.
        // Both values are divided by the same factor so that they fit in an int.
        long scale = trafficMax / Integer.MAX_VALUE + 1;
        viewHolder.progressBar.setMax((int) (trafficMax / scale));
        viewHolder.progressBar.setProgress((int) (Math.min(trafficCurrent, trafficMax) / scale));

        setItemClickListener(item, onClickListener);
    }
}
