/*
 * Selection list of folders and recent queries for refining a search. A folder row shows its
 * title, a line with its note and subfolder counts, and an indent of spaces by tree level, while a
 * recent-query row shows only its text. Counts come from the folder DAO and are stored on the
 * FolderObj while still -1. Clicking a folder reports it together with the rows nested under it,
 * found by scanning the following rows by level, so children are expected to sit directly after
 * their parent.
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
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.RefineFolderViewHolder;
import com.taldevo.nimbusnote.material.v4.db.dao.DaoProvider;
import com.taldevo.nimbusnote.material.v4.db.dao.FolderObjDao;
import com.taldevo.nimbusnote.material.v4.db.tables.FolderObj;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class RefineFoldersAdapter extends MultiSelectAdapter<RefineFolderViewHolder> {

    private FolderObjDao folderObjDao;

    public RefineFoldersAdapter() {
        folderObjDao = DaoProvider.getFolderObjDao();
    }

    @Override
    protected RefineFolderViewHolder onSelectCreateViewHolder(ViewGroup parent, int viewType) {
        return new RefineFolderViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(viewType == 0 ?
                        R.layout.v4_refine_search_item_header :
                        R.layout.v4_refine_search_item_folder
                        , parent, false));
    }

    @Override
    protected void onSelectBindViewHolder(RefineFolderViewHolder holder, int position) {
        SearchResultItem item = getItem(position);
        switch (item.type) {
            case RECENT_QUERY:
                // A recent-query row shows item.globalId as its text and reports only itself on
                // click.
                holder.text1.setText(item.globalId);
                holder.text2.setVisibility(View.GONE);
                holder.llContainer.setOnClickListener(v -> clickListener.onClick(item));
                break;
            default:
                // The folder is looked up by the row's globalId on each bind; if none is found,
                // none of the holder's views are set for this row.
                FolderObj folderObj = folderObjDao.get(item.globalId);
                if (folderObj != null) {
                    holder.text1.setText(folderObj.getTitle());
                    holder.tvStub.setText("                ");
                    // The notes line must be written first, because the subfolders step reads
                    // text2 back and appends to it.
                    setFolderNotesCountStrLine(holder.text2, folderObj);
                    setFolderSubfoldersStrLine(holder.text2, folderObj);
                    makeFolderLevelMargin(holder.tvStub, item.level);
                    // Only top-level folders (level 0) show a divider.
                    holder.divider.setVisibility(item.level == 0 ? View.VISIBLE : View.GONE);
                    holder.llContainer.setOnClickListener(v -> clickListener.onClick(getSelectedItems(item, position)));
                }
                break;
        }
    }

    /**
     * Builds the click payload: the clicked folder first, then its descendants in list order.
     */
    private SearchResultItem[] getSelectedItems(
            SearchResultItem item, int position) {
        List<SearchResultItem> items = new ArrayList<>();
        items.add(item);
        fillChildItems(items, position, item.level);
        return items.toArray(new SearchResultItem[items.size()]);
    }

    /**
     * Adds rows from position + 1 onward while their level is deeper than startLevel. It stops at
     * the first row at or above that level, or past the end where getItem gives null; -1 marks the
     * stop. For levels 0, 1, 2, 1, 0, a click at position 1 adds position 2 and stops at 3, and a
     * click at 0 adds positions 1 to 3.
     */
    private void fillChildItems(List<SearchResultItem> dst, int position, int startLevel) {
        int startPos = position + 1;
        do {
            SearchResultItem item = getItem(startPos);
            if (item != null && item.level > startLevel) {
                dst.add(item);
                startPos++;
            } else {
                startPos = -1;
            }
        } while (startPos != -1);
    }

    @Override
    public int getItemViewType(int position) {
        // These numbers are local to this adapter: 0 for a recent query, 1 for anything else.
        return getItem(position).type == SearchResultItem.TYPE.RECENT_QUERY ? 0 : 1;
    }

    private void setFolderNotesCountStrLine(final TextView textView,
                                            final FolderObj folderObj) {

        // -1 marks a count not yet loaded. The query result is written back onto this object, so a
        // later bind of the same object skips the query.
        if (folderObj.notesCount == -1) {
            folderObj.notesCount = folderObjDao.
                    getFolderNotTempNotesCount(folderObj.realmGet$globalId());
        }

        Context context = textView.getContext();
        String notesCounterStr = "";

        // There are three plural forms: 1 uses text_note_count, 2 to 4 use text_4_notes_count, and
        // 5 and up use text_notes_count. For example, 3 gives "3 " plus text_4_notes_count. A
        // count of zero or less leaves the string empty and hides the view.
        if (folderObj.notesCount > 0) {
            if (folderObj.notesCount == 1) {
                notesCounterStr = folderObj.notesCount + " " + context.getString(R.string.text_note_count);
            } else if (folderObj.notesCount > 1 && folderObj.notesCount < 5) {
                notesCounterStr = folderObj.notesCount + " " + context.getString(R.string.text_4_notes_count);
            } else {
                notesCounterStr = folderObj.notesCount + " " + context.getString(R.string.text_notes_count);
            }
        }

        textView.setText(notesCounterStr);
        textView.setVisibility(!TextUtils.isEmpty(notesCounterStr) ? View.VISIBLE : View.GONE);
    }

    private void setFolderSubfoldersStrLine(final TextView textView,
                                           final FolderObj folderObj) {
        if(folderObj.subfoldersCount == -1){
            folderObj.subfoldersCount = folderObjDao.getFolderSubfoldersCount(folderObj.realmGet$globalId());
        }

        Context context = textView.getContext();
        // Starts from the notes text already in the view. A folder with 3 notes and 1 subfolder
        // shows the notes part, then ", ", then "1 " plus text_subfolder.
        String notesTxt = textView.getText().toString();

        if (folderObj.subfoldersCount > 0) {
            if (!notesTxt.equals("")) {
                notesTxt += ", ";
            }

            if (folderObj.subfoldersCount == 1) {
                notesTxt += folderObj.subfoldersCount + " " + context.getString(R.string.text_subfolder);
            } else if (folderObj.subfoldersCount > 1 && folderObj.subfoldersCount < 5) {
                notesTxt += folderObj.subfoldersCount + " " + context.getString(R.string.text_4_subfolders);
            } else {
                notesTxt += folderObj.subfoldersCount + " " + context.getString(R.string.text_subfolders);
            }
        }

        textView.setText(notesTxt);
        // The view stays hidden when both counts are zero or less, since the text is then empty.
        textView.setVisibility(StringUtils.isNotEmptyWithTrim(notesTxt) ? View.VISIBLE : View.GONE);
    }

    private void makeFolderLevelMargin(final TextView textView, final int level) {
        textView.setText(makeMarginStrings(level));
    }

    /**
     * Adds six spaces per level: level 2 gives 12 spaces, and level 0 or a negative level gives an
     * empty string.
     */
    private String makeMarginStrings(int level){

        String marginStr;
        int levelOfMargin = level;

        if( levelOfMargin == 0) {
            marginStr = "";
        } else {
            StringBuilder marginBuilder = new StringBuilder();
            int count = 0;

            while (count < levelOfMargin) {
                marginBuilder.append("      ");
                count++;
            }

            marginStr = marginBuilder.toString();
        }

        return marginStr;
    }

}
