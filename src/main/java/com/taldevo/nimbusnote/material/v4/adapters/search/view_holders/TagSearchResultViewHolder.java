/*
 * Shows a tag search result as one line of text holding the item's globalId, and passes row taps
 * to the search adapter's click listener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;

/**
 * Search result view holder for tags.
 *
 * @see SearchResultItem
 */
public class TagSearchResultViewHolder extends AbstSearchResultViewHolder<TagSearchResultViewHolder> {

    private TextView tvLabel;

    public TagSearchResultViewHolder(View itemView) {
        super(itemView);

        tvLabel = itemView.findViewById(R.id.text1);
    }

    @Override
    public void onBindViewHolder(TagSearchResultViewHolder holder, SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener onExpandChangeListener) {
        tvLabel.setText(item.globalId);
        // The null check runs inside the lambda, so with no listener the row stays clickable but
        // does nothing. Each bind replaces the previous listener, because a view keeps only one.
        llContainer.setOnClickListener(view1 -> {
            if (onClickListener != null) {
                onClickListener.onItemClick(item);
            }
        });
    }
}
