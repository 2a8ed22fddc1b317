/*
 * Shows a recent query row using the item's globalId as its text and forwards container taps to
 * the click listener.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;

import com.bvblogic.nimbusnote.R;

public class QuerySearchResultViewHolder extends AbstSearchResultViewHolder<QuerySearchResultViewHolder> {

    private TextView tvLabel;

    public QuerySearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);

    }

    @Override
    public void onBindViewHolder(String query, QuerySearchResultViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        tvLabel.setText(item.globalId);

        llContainer.setOnClickListener(view -> {
            if (onClickListener != null) onClickListener.onItemClick(item);
        });
    }
}
