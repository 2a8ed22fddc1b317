/*
 * Shows a footer row whose label is the item's globalId text, and reports taps on the row through
 * OnClickListener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;

public class FooterSearchResultViewHolder extends AbstSearchResultViewHolder<FooterSearchResultViewHolder> {
    private TextView tvLabel;

    public FooterSearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);
    }

    @Override
    public void onBindViewHolder(FooterSearchResultViewHolder vh, SearchResultItem data, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        // Here globalId is shown directly as text, with no database lookup.
        tvLabel.setText(data.globalId);
        // Reattached on each bind since the holder may be recycled for another item. A null
        // listener leaves the tap ignored.
        llContainer.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemClick(data);
            }
        });
    }
}
