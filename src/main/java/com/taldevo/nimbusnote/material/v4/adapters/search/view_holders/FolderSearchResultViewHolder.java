/*
 * Shows a folder hit by loading the folder from the database by globalId on every bind and showing
 * its title. A tap on the row is reported through OnClickListener.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.view.View;
import android.widget.TextView;

import com.google.android.gms.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;

public class FolderSearchResultViewHolder extends AbstSearchResultViewHolder<FolderSearchResultViewHolder> {
    private TextView tvLabel;

    public FolderSearchResultViewHolder(View itemView) {
        super(itemView);
        tvLabel = itemView.findViewById(R.id.text1);
    }

    @Override
    public void onBindViewHolder(FolderSearchResultViewHolder vh, SearchResultItem data, OnClickListener onClickListener, OnExpandChangeListener changeListener) {
        // When no folder is found, neither the title nor the click listener is set, and the row's
        // text and listener stay as they were.
        FolderObj folderObj = DaoProvider.getFolderObjDao().get(data.globalId);
        if (folderObj != null) {
            tvLabel.setText(folderObj.getTitle());
            llContainer.setOnClickListener(v -> {
                if (onClickListener != null) {
                    onClickListener.onItemClick(data);
                }
            });
        } 
    }
}
