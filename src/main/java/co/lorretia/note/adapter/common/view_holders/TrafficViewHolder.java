package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import co.lorretia.nimbusnote.db.table.IWorkSpace;
import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.db.dao.DaoProvider;

import com.bvblogic.nimbusnote.R;

/**
 * The traffic used in this period as text, and as a bar against the current workspace's limit.
 */
public class TrafficViewHolder extends CommonItemViewHolder {
    private TextView tvText;
    private ProgressBar progressBar;

    public TrafficViewHolder(View itemView) {
        super(itemView);
        tvText = itemView.findViewById(R.id.tv_text);
        progressBar = itemView.findViewById(R.id.progressBar);
    }

    @Override
    public void onBindViewHolder(CommonListItem item, OnSingleTapListener<CommonListItem> listener) {
        setText(tvText, item.getTextResId(), item.getText());
        IWorkSpace workSpace = DaoProvider.getWorkSpaceDao().getCurrent();
        if (workSpace != null && workSpace.getLimitTraffic() > 0) {
            // In thousandths of the limit: byte counts can pass an int's range.
            progressBar.setMax(1000);
            progressBar.setProgress((int) Math.min(1000, workSpace.getUsageTraffic() * 1000 / workSpace.getLimitTraffic()));
        }
    }
}
