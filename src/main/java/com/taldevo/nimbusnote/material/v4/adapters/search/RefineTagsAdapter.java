/*
 * Selection list of tags and recent queries for refining a search. A tag row shows its title and
 * how many notes carry it, and a recent-query row shows only its text. A click on any row reports
 * just that item, with no children.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.RefineTagViewHolder;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.TagObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.TagObj;

public class RefineTagsAdapter extends MultiSelectAdapter<RefineTagViewHolder> {

    private TagObjDao tagObjDao;

    public RefineTagsAdapter() {
        this.tagObjDao = DaoProvider.getTagObjDao();
    }

    @Override
    protected RefineTagViewHolder onSelectCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 0 (a recent query) inflates the header layout, and any other type inflates the
        // tag layout.
        return new RefineTagViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                viewType == 0 ?
                        R.layout.v4_refine_search_item_header :
                        R.layout.v4_refine_search_item_tag, parent, false));
    }

    @Override
    protected void onSelectBindViewHolder(RefineTagViewHolder holder, int position) {
        SearchResultItem item = getItem(position);
        // The click listener is attached before the type switch, so every row reports its own
        // item, whatever its type.
        holder.llContainer.setOnClickListener(v -> clickListener.onClick(item));
        switch (item.type) {
            case RECENT_QUERY:
                holder.text1.setText(item.globalId);
                holder.text2.setVisibility(View.GONE);
                break;
            default:
                // The tag is looked up by the row's globalId; if it is missing, the row's text
                // views are not set here.
                TagObj tagObj = tagObjDao.get(item.globalId);
                if (tagObj != null) {
                    holder.text1.setText(tagObj.getTitle());
                    setTagNotesCountStrLine(holder.text2, tagObj);
                }
                break;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).type == SearchResultItem.TYPE.RECENT_QUERY ? 0 : 1;
    }

    private void setTagNotesCountStrLine(final TextView textView,
                                            final TagObj tagObj) {
        if(textView == null){
            return;
        }

        Context context = textView.getContext();
        String notesCountStr = null;
        // The count is looked up by the tag's title on every bind and is not stored on the object.
        long noteIn = tagObjDao.getTagSize(tagObj.getTitle());

        // Uses the same plural split as the folder rows: 1, 2 to 4, and 5 and up. For example, 7
        // gives "7 " plus text_notes_count. A count of zero or less leaves the string null, which
        // TextUtils.isEmpty treats as empty, so the view is hidden.
        if (noteIn > 0)
            if (noteIn == 1) {
                notesCountStr = noteIn + " " + context.getString(R.string.text_note_count);
            } else if (noteIn > 1 && noteIn < 5) {
                notesCountStr = noteIn + " " + context.getString(R.string.text_4_notes_count);
            } else {
                notesCountStr = noteIn + " " + context.getString(R.string.text_notes_count);
            }

        textView.setText(notesCountStr);
        textView.setVisibility(!TextUtils.isEmpty(notesCountStr) ? View.VISIBLE : View.GONE);
    }

}
