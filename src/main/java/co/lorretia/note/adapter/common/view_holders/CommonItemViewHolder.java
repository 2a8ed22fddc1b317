package co.lorretia.note.adapter.common.view_holders;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.note.adapter.base.interfaces.OnSingleTapListener;
import co.lorretia.note.adapter.common.CommonListItem;

/**
 * Base of the CommonListAdapter rows. A row binds its item and reports taps to the listener.
 */
public abstract class CommonItemViewHolder extends RecyclerView.ViewHolder {

    public CommonItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindViewHolder(CommonListItem commonListItem, OnSingleTapListener<CommonListItem> listener);

    /**
     * A resource id of 0 means none, so the plain text is shown instead.
     */
    protected static void setText(TextView view, int resId, String text) {
        if (resId != 0) {
            view.setText(resId);
        } else {
            view.setText(text);
        }
    }
}
