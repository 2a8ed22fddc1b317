/*
 * Binds the refine-search header row. It has no content of its own and only reports taps on
 * ll_container through OnClickListener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.view.View;

import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;

public class HeaderItemRefineSearchViewHolder extends AbstSearchResultViewHolder<HeaderItemRefineSearchViewHolder> {
    public HeaderItemRefineSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindViewHolder(HeaderItemRefineSearchViewHolder vh, SearchResultItem data, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        // The base bind does nothing, so this call adds no behavior.
        super.onBindViewHolder(vh, data, onClickListener, changeListener);
        llContainer.setOnClickListener(v -> {
            if (onClickListener != null) {
                onClickListener.onItemClick(data);
            }
        });
    }
}
