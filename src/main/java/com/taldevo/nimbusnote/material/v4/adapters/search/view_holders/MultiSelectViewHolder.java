/*
 * Base holder for selectable rows: it finds the row container and the done mark once for
 * subclasses to use. ivDone is null when the layout has no iv_done.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.support.v7.widget.RecyclerView;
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
