/*
 * Binds the refine-search row, whose only behaviour is forwarding a tap on its container to the
 * click listener.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;

import co.lorretia.note.adapter.search.bean.SearchResultItem;

public class HeaderItemRefineSearchViewHolder extends AbstSearchResultViewHolder<HeaderItemRefineSearchViewHolder> {

    public HeaderItemRefineSearchViewHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void onBindViewHolder(String query, HeaderItemRefineSearchViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
       // The base bind is a no-op, so this call adds nothing today.
       super.onBindViewHolder(query, holder, item, onClickListener, changeListener);

        llContainer.setOnClickListener(view -> {
            if (onClickListener != null) onClickListener.onItemClick(item);
        });

    }
}
