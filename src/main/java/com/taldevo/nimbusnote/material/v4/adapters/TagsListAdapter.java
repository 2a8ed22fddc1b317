/*
 * Shows tags in a RecyclerView, each row with the tag's title and its note count, and forwards
 * click and long click on the row container. The count is loaded from the tag DAO on first bind
 * and cached on the tag object.
 */
package com.taldevo.nimbusnote.material.v4.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.base.LazyRecyclerBaseAdapter;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import io.realm.OrmaBaseViewHolder;

import java.util.List;

public class TagsListAdapter extends LazyRecyclerBaseAdapter<TagObj, TagsListAdapter.TagViewHolder> {

    private TagObjDao tagObjDao = DaoProvider.getTagObjDao();

    public TagsListAdapter(Context context, OnDoubleClickListener<TagObj> clickListener) {
        super(context, clickListener, false);
    }

    /**
     * A finder that is non-blank after trimming means search mode, where only a redraw happens.
     * Otherwise the new list size is also reported to onDataChangedListener (12 tags reports 12)
     * before the redraw.
     */
    public void swapItems(String finder, List<TagObj> items) {
        boolean isInSearchMode = StringUtils.isNotEmptyWithTrim(finder);
        this.items = items;
        if (isInSearchMode) {
            notifyDataSetChanged();
        } else {
            if (onDataChangedListener != null) {
                onDataChangedListener.onDataChanged(items.size());
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public void swapItems(List<TagObj> items) {
        super.swapItems(items);
    }

    @Override
    public void onBindRealmViewHolder(final TagViewHolder holder, final TagObj tagObj, final int position) {
        if (tagObj != null) {

            holder.tvTitle.setText(tagObj.getTitle());

            // -1 marks a count not yet loaded. The DAO is queried by title once and the result is
            // cached on the object, so later binds reuse it until the object is replaced.
            if (tagObj.notesCount == -1) {
                long tagSize = tagObjDao.getTagSize(tagObj.getTitle());
                tagObj.notesCount = tagSize;
            }

            holder.tvCount.setText(String.valueOf(tagObj.notesCount));

            onItemClickListener(holder.llContainer, tagObj);
            onItemLongClickListener(holder.llContainer, tagObj);
        }
    }

    @Override
    public TagViewHolder onCreateCursorViewHolder(ViewGroup parent, int viewType) {
        // an inflated view is passed to the ViewHolder as usual
        final View inflatedView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_tags_list_material, parent, false);

        return new TagViewHolder(inflatedView);
    }

    @Override
    public int getItemNoteObjViewType(int position) {
        // Every row uses the same layout, so there is a single view type, 0.
        return 0;
    }

    /**
     * Returns the first index whose getSelectionId() equals title. It returns -1 for a null title,
     * an empty list or no match.
     */
    public int getItemByTitle(String title) {
        int pos = -1;

        if (title == null || getItemCount() <= 0) {
            return pos;
        }

        for (int i = 0; i < getItems().size(); i++) {
            if (getItem(i).getSelectionId().equals(title)) {
                return i;
            }
        }

        return pos;
    }

    public class TagViewHolder extends OrmaBaseViewHolder {
        TextView tvTitle;
        TextView tvCount;
        LinearLayout llContainer;

        public TagViewHolder(View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_text);
            tvCount = itemView.findViewById(R.id.tv_count);
            llContainer = itemView.findViewById(R.id.ll_tag_container);
        }

        @Override
        public View getSelectionView() {
            // The container is the view the base adapter treats as this row's selection view.
            return llContainer;
        }
    }

}
