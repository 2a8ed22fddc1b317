/*
 * Keeps the CardView found under id card_view in a note list item, as the shared base type the
 * three plate holders extend.
 */
package com.taldevo.nimbusnote.material.v3.adapters.cursor_adapter_utils.viewholders;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;

public class AllNotesListBaseViewHolder extends RecyclerView.ViewHolder {

    public CardView cardView;

    public AllNotesListBaseViewHolder(View itemView) {
        super(itemView);
        cardView = itemView.findViewById(R.id.card_view);
    }
}
