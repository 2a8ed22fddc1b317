/*
 * Shows a footer row whose label is the item's globalId text, and forwards taps on the container
 * to the click listener.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;

import com.bvblogic.nimbusnote.R;

public class FooterSearchResultViewHolder extends AbstSearchResultViewHolder<FooterSearchResultViewHolder> {

    private TextView tvLabel;


    public FooterSearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);
    }

    @Override
    public void onBindViewHolder(String query, FooterSearchResultViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        tvLabel.setText(item.globalId);
        llContainer.setOnClickListener(view -> {
            if (onClickListener != null) onClickListener.onItemClick(item);
        });

    }
}
