/*
 * Draws a collapsible section header showing a label with a child count, an optional icon, and an
 * up or down arrow that matches the theme. Tapping the arrow flips the item's expanded flag and
 * hands the item to OnExpandChangeListener.onExpandChanged.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;

public class HeaderItemSearchResultViewHolder extends AbstSearchResultViewHolder<HeaderItemSearchResultViewHolder> {
    private boolean isDarkTheme;
    private TextView tvLabel;
    private ImageView ivIco;
    private ImageButton ibArrow;

    public HeaderItemSearchResultViewHolder(View itemView, boolean isDarkTheme) {
        super(itemView);
        this.isDarkTheme = isDarkTheme;
        tvLabel = itemView.findViewById(R.id.text1);
        ivIco = itemView.findViewById(com.bvblogic.nimbusnote.R.id.ico);
        ibArrow = itemView.findViewById(com.bvblogic.nimbusnote.R.id.iv_arrow_item_folders_list);
        // Marks this holder as a header for any code that checks isHeader.
        isHeader = true;
    }

    @Override
    public void onBindViewHolder(HeaderItemSearchResultViewHolder vh, SearchResultItem data, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        super.onBindViewHolder(vh, data, onClickListener, changeListener);
        // Count is computed lazily once; -1 means not yet counted
        if (data.count == -1) {
            data.count = 0;
            // headerItems must be non-null here. For example, three children with one attachment
            // row flagged excludeFromCount give a count of 2.
            for (SearchResultItem headerItem: data.headerItems) {
                if (!headerItem.excludeFromCount) {
                    data.count++;
                }
            }
        }
        // With globalId "Notes" and count 2, the label reads "Notes (2)".
        tvLabel.setText(String.format("%s%s", data.globalId, " (" + data.count + ")"));

        // An ico of 0 means no icon, so the view is set to GONE and takes no space, rather than
        // being left blank.
        if (data.ico != 0) {
            ivIco.setVisibility(View.VISIBLE);
            ivIco.setImageResource(data.ico);
        } else {
            ivIco.setVisibility(View.GONE);
        }

        if (data.expanded) {
            // The arrow points up while expanded and down while collapsed, using light drawables
            // for the dark theme and black ones otherwise.
            ibArrow.setImageResource(isDarkTheme ? com.bvblogic.nimbusnote.R.drawable.ic_arrow_up_light_24px : com.bvblogic.nimbusnote.R.drawable.ic_arrow_up_black_24px);
        } else {
            ibArrow.setImageResource(isDarkTheme ? com.bvblogic.nimbusnote.R.drawable.ic_arrow_down_light_24px : com.bvblogic.nimbusnote.R.drawable.ic_arrow_down_black_24px);
        }

        ibArrow.setOnClickListener(v -> {
            if (changeListener != null) {
                // The flag flips only when a listener exists, so without one the tap changes
                // nothing. The arrow image is not redrawn here and waits for the next bind.
                data.expanded = !data.expanded;
                changeListener.onExpandChanged(data);
            }
        });
    }
}
