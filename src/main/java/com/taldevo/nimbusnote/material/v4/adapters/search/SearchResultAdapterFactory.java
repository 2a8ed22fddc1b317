/*
 * Maps between search result item types, integer view types and view holders. getItemViewType
 * turns an item's type into a number, onCreateViewHolder turns that number back into a holder with
 * its layout, and onBindViewHolder lets the holder bind itself. The two switches must stay in
 * step, since RecyclerView passes the number from the first method to the second.
 */
package com.taldevo.nimbusnote.material.v4.adapters.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.lorretia.nimbusnote.adapters.holders.HeaderItemSearchFeaturesCardViewHolder;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.AbstSearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.AttachmentExtendedSearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.FolderSearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.FooterSearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.HeaderItemRefineSearchViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.HeaderItemSearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.NoteExtendedSearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.NoteSearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.QuerySearchResultViewHolder;
import com.taldevo.nimbusnote.material.v4.adapters.search.view_holders.TagSearchResultViewHolder;

import java.text.DateFormat;

public class SearchResultAdapterFactory {

    public static int getItemViewType(SearchResultItem item) {
        // 0 is also the result for a null item and for any type not listed below, so such rows get
        // the plain header holder.
        int type = 0;
        if (item != null) {
            switch (item.type) {
                // The numbers 0 to 9 follow the order of these cases. Adding a type needs a
                // matching case in onCreateViewHolder, or its rows fall to that method's default
                // header holder.
                case HEADER:
                    type = 0;
                    break;
                case NOTE:
                    type = 1;
                    break;
                case FOLDER:
                    type = 2;
                    break;
                case TAG:
                    type = 3;
                    break;
                case RECENT_QUERY:
                    type = 4;
                    break;
                case FOOTER:
                    type = 5;
                    break;
                case NOTE_EXTENDED:
                    type = 6;
                    break;
                case ATTACHMENT_EXTENDED:
                    type = 7;
                    break;
                case REFINE_SEARCH:
                    type = 8;
                    break;
                case SEARCH_FEATURES:
                    type = 9;
                    break;
            }
        }
        return type;
    }

    public static AbstSearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType
            , boolean isDarkTheme, DateFormat dateFormat) {
        AbstSearchResultViewHolder viewHolder;
        // Every case inflates with attachToRoot false, because RecyclerView attaches the row view
        // itself.
        switch (viewType) {
            case 0:
                // Header rows are given the dark theme flag.
                viewHolder = new HeaderItemSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_header, parent, false), isDarkTheme);
                break;
            case 1:
                viewHolder = new NoteSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_note, parent, false));
                break;
            case 2:
                viewHolder = new FolderSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_folder, parent, false));
                break;
            case 3:
                viewHolder = new TagSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_tag, parent, false));
                break;
            case 4:
                viewHolder = new QuerySearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_query, parent, false));
                break;
            case 5:
                viewHolder = new FooterSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_footer, parent, false));
                break;
            case 6:
                // The extended note holder is the only one given both the theme flag and the
                // shared date format.
                viewHolder = new NoteExtendedSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_note_extended, parent, false), isDarkTheme, dateFormat);
                break;
            case 7:
                viewHolder = new AttachmentExtendedSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_attachment_extended, parent, false));
                break;
            case 8:
                viewHolder = new HeaderItemRefineSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_refine_search_header, parent, false));
                break;
            case 9:
                viewHolder = new HeaderItemSearchFeaturesCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_search_features_header, parent, false));
                break;
            // An unknown view type falls back to the same header holder as type 0.
            default:
                viewHolder = new HeaderItemSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.v4_search_result_item_header, parent, false), isDarkTheme);
                break;
        }

        return viewHolder;
    }

    public static void onBindViewHolder(AbstSearchResultViewHolder holder
            , SearchResultItem item, AbstSearchResultViewHolder.OnClickListener onClickListener
            , AbstSearchResultViewHolder.OnExpandChangeListener changeListener) {
        // The holder receives itself as the first argument along with the item and both listeners.
        // The click listener is null if the adapter's setClickListener was never called.
        holder.onBindViewHolder(holder, item, onClickListener, changeListener);
    }

}
