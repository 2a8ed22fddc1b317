/*
 * Plain holder for rows with a selection tick; it only exposes the container and done icon for the
 * adapter to bind, outside the search result base class.
 */
package co.lorretia.note.adapter.search.view_holders;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bvblogic.nimbusnote.R;

public class MultiSelectViewHolder extends RecyclerView.ViewHolder {

    public View llContainer;
    public ImageView ivDone;

    public MultiSelectViewHolder(View itemView) {
        super(itemView);

        llContainer = itemView.findViewById(R.id.ll_container);
        ivDone = itemView.findViewById(R.id.iv_done);

    }



}
