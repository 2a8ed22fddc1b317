/*
 * Shows a note hit by its title, read from the local note table by globalId on each bind, and
 * reports row taps through OnClickListener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.db.tables.NoteObj;

public class NoteSearchResultViewHolder extends AbstSearchResultViewHolder<NoteSearchResultViewHolder> {
    private TextView tvLabel;

    public NoteSearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);
    }

    @Override
    public void onBindViewHolder(NoteSearchResultViewHolder vh, SearchResultItem data, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        // A missing note leaves the label as it was, but the click listener below is still
        // attached.
        NoteObj noteObj = noteObjDao.get(data.globalId);
        if (noteObj != null) {
            tvLabel.setText(noteObj.getTitle());
        }
        // Set on every bind since recycled holders serve other items. With a null listener the tap
        // is ignored.
        llContainer.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemClick(data);
            }
        });
    }
}
