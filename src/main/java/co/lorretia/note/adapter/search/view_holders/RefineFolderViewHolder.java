/*
 * Keeps the row's views, found once in the constructor, so each bind can reuse them. The container
 * and the done mark come from MultiSelectViewHolder.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.R;

public class RefineFolderViewHolder extends MultiSelectViewHolder {
    public TextView text1;
    public TextView text2;
    public TextView tvStub;
    public View divider;

    public RefineFolderViewHolder(View itemView) {
        super(itemView);

        // Any of these fields is null if the inflated layout lacks that id, because findViewById
        // returns null for a missing view.
        text1 = itemView.findViewById(R.id.text1);
        text2 = itemView.findViewById(com.facebook.R.id.text2);
        tvStub = itemView.findViewById(com.bvblogic.nimbusnote.R.id.tv_stub);
        divider = itemView.findViewById(com.bvblogic.nimbusnote.R.id.divider);
    }
}
