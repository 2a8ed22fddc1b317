/*
 * Shows a folder result by loading the folder from the DAO by its id and highlighting the query in
 * its title.
 */
package co.lorretia.note.adapter.search.view_holders;

import android.view.View;
import android.widget.TextView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.db.dao.DaoProvider;
import co.lorretia.note.db.tables.FolderObj;

import com.bvblogic.nimbusnote.R;

public class FolderSearchResultViewHolder extends AbstSearchResultViewHolder<FolderSearchResultViewHolder> {

    private TextView tvLabel;

    public FolderSearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);
    }

    @Override
    public void onBindViewHolder(String query, FolderSearchResultViewHolder holder, final SearchResultItem item, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        FolderObj folderObj = DaoProvider.getFolderObjDao().get(item.globalId);
        // If no folder is found, this bind updates neither the label nor the click listener.
        if (folderObj != null) {
            tvLabel.setText(getTitle(query, folderObj.getTitle()));
            llContainer.setOnClickListener(view -> {
                if (onClickListener != null) onClickListener.onItemClick(item);
            });
        }
    }
}
