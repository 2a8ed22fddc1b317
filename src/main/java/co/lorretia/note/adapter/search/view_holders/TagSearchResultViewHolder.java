/*
 * Shows a tag row using globalId as the tag text with the query highlighted, and forwards
 * container taps to the click listener.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;

import com.bvblogic.nimbusnote.R;

public class TagSearchResultViewHolder extends AbstSearchResultViewHolder<TagSearchResultViewHolder> {


    private TextView tvLabel;

    public TagSearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);

    }

    @Override
    public void onBindViewHolder(String query, TagSearchResultViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        tvLabel.setText(getTitle(query, item.globalId));
        llContainer.setOnClickListener(view -> {
            if (onClickListener != null) onClickListener.onItemClick(item);
        });
    }
}
