/*
 * Base for the search-result row holders. The constructor fetches the note and attachment DAOs and
 * the ll_container view once per holder. Subclasses override onBindViewHolder to fill the row and
 * route taps to the two listener interfaces below. The type parameter lets each subclass receive
 * its own type in onBindViewHolder.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search.view_holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.db.dao.AttachmentObjDao;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.NoteObjDao;

public abstract class AbstSearchResultViewHolder<T extends AbstSearchResultViewHolder> extends RecyclerView.ViewHolder {
    public boolean isHeader;
    protected View llContainer;

    protected NoteObjDao noteObjDao;
    protected AttachmentObjDao attachmentObjDao;

    public AbstSearchResultViewHolder(View itemView) {
        super(itemView);
        isHeader = false;
        noteObjDao = DaoProvider.getNoteObjDao();
        attachmentObjDao = DaoProvider.getAttachmentObjDao();

        llContainer = itemView.findViewById(R.id.ll_container);
    }

    /**
     * Does nothing, so subclasses that call super gain no behavior from it.
     */
    public void onBindViewHolder(T vh, SearchResultItem data, OnClickListener onClickListener, OnExpandChangeListener changeListener) {

    }

    public interface OnClickListener {
        void onItemClick(SearchResultItem item);
    }

    /**
     * Header rows call onExpandChanged and extended note rows call onNoteExtendedExpandChanged,
     * each after flipping item.expanded.
     */
    public interface OnExpandChangeListener {
        void onExpandChanged(SearchResultItem item);
        void onNoteExtendedExpandChanged(SearchResultItem item);
    }
}
