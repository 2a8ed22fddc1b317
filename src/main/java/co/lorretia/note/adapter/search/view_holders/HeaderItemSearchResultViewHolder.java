/*
 * Binds a collapsible section header: its title with a child count, an optional icon, and an arrow
 * reflecting the expanded state. The arrow flips the item's expanded flag and notifies the
 * listener so the adapter can show or hide the children.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;

import com.bvblogic.nimbusnote.R;

public class HeaderItemSearchResultViewHolder extends AbstSearchResultViewHolder<HeaderItemSearchResultViewHolder> {

    private TextView tvLabel;
    private ImageButton ibArrow;
    private ImageView ivIco;
    private boolean isDarkTheme;

    /**
     * The theme flag picks light or dark arrow drawables.
     */
    public HeaderItemSearchResultViewHolder(View itemView, boolean isDarkTheme) {
        super(itemView);
        this.isDarkTheme = isDarkTheme;
        tvLabel = itemView.findViewById(R.id.text1);
        ivIco = itemView.findViewById(R.id.ico);
        ibArrow = itemView.findViewById(R.id.iv_arrow_item_folders_list);
        isHeader = true;
    }

    @Override
    public void onBindViewHolder(String query, HeaderItemSearchResultViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
       super.onBindViewHolder(query, holder, item, onClickListener, changeListener);
        // Counts children once and caches the result in the item. For example, 3 notes plus 2
        // attachment rows flagged excludeFromCount gives 3, so a header "Notes" reads "Notes (3)".
        if(item.count == -1) {
            item.count = 0;
            for (SearchResultItem headerItem : item.headerItems) {
                if(!headerItem.excludeFromCount){
                    item.count++;
                }
            }
        }
        tvLabel.setText(String.format("%s%s", item.globalId, " (" + item.count + ")"));
        if(item.ico != 0) {
            ivIco.setVisibility(View.VISIBLE);
            ivIco.setImageResource(item.ico);
        } else {
            ivIco.setVisibility(View.GONE);
        }
        // An up arrow means expanded and a down arrow means collapsed.
        if(item.expanded){
            ibArrow.setImageResource(isDarkTheme ? R.drawable.ic_arrow_up_light_24px : R.drawable.ic_arrow_up_black_24px);
        } else {
            ibArrow.setImageResource(isDarkTheme ? R.drawable.ic_arrow_down_light_24px : R.drawable.ic_arrow_down_black_24px);
        }

        ibArrow.setOnClickListener(v -> {
            // The flag flips only when a listener exists, so without one a tap changes nothing.
            if (changeListener != null) {
                item.expanded = !item.expanded;
                changeListener.onExpandChanged(item);
            }
        });

    }
}
