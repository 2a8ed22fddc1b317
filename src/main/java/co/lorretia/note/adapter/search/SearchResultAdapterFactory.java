/*
 * Maps a search result item's type to a RecyclerView view type number and builds the matching
 * holder for that number. Both static methods share one numbering, from 0 for HEADER to 9 for
 * SEARCH_FEATURES, so a new item type needs a case in each. Every holder gets a layout inflated
 * from the parent's context with attachToRoot false, since RecyclerView attaches the view itself.
 * Among the holders, only the header holder gets the theme flag, and only the extended note holder
 * also gets the date format.
 */
package co.lorretia.note.adapter.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import co.lorretia.nimbusnote.adapter.holders.HeaderItemSearchFeaturesCardViewHolder;
import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.adapter.search.view_holders.AbstSearchResultViewHolder;
import co.lorretia.note.adapter.search.view_holders.AttachmentExtendedSearchResultViewHolder;
import co.lorretia.note.adapter.search.view_holders.FolderSearchResultViewHolder;
import co.lorretia.note.adapter.search.view_holders.FooterSearchResultViewHolder;
import co.lorretia.note.adapter.search.view_holders.HeaderItemRefineSearchViewHolder;
import co.lorretia.note.adapter.search.view_holders.HeaderItemSearchResultViewHolder;
import co.lorretia.note.adapter.search.view_holders.NoteExtendedSearchResultViewHolder;
import co.lorretia.note.adapter.search.view_holders.NoteSearchResultViewHolder;
import co.lorretia.note.adapter.search.view_holders.QuerySearchResultViewHolder;
import co.lorretia.note.adapter.search.view_holders.TagSearchResultViewHolder;

import com.bvblogic.nimbusnote.R;

import java.text.DateFormat;

public class SearchResultAdapterFactory {

    public static int getItemViewType(SearchResultItem item) {
        // Null items and types without a case keep 0, so they are drawn as headers.
        int type = 0;
        if (item != null) {
            // E.g. a TAG item gives 3, which onCreateViewHolder turns into a
            // TagSearchResultViewHolder with the tag layout.
            switch (item.type) {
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
                default:
                    break;
            }
        }

        return type;
    }

    /**
     * viewType is expected to come from getItemViewType, and each case pairs one holder class with
     * one layout.
     */
    public static AbstSearchResultViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isDarkTheme, DateFormat dateFormat) {
        AbstSearchResultViewHolder holder;
        switch (viewType) {
            case 0:
                // The header holder is the only one here besides the extended note holder that
                // receives the theme flag.
                holder = new HeaderItemSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_header, parent, false), isDarkTheme);
                break;
            case 1:
                holder = new NoteSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_note, parent, false));
                break;
            case 2:
                holder = new FolderSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_folder, parent, false));
                break;
            case 3:
                holder = new TagSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_tag, parent, false));
                break;
            case 4:
                holder = new QuerySearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_query, parent, false));
                break;
            case 5:
                holder = new FooterSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_footer, parent, false));
                break;
            case 6:
                // The extended note holder takes both the theme flag and the adapter's shared date
                // format.
                holder = new NoteExtendedSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_note_extended, parent, false), isDarkTheme, dateFormat);
                break;
            case 7:
                holder = new AttachmentExtendedSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_attachment_extended, parent, false));
                break;
            case 8:
                holder = new HeaderItemRefineSearchViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_refine_search_header, parent, false));
                break;
            case 9:
                // This holder comes from another package but is still assigned as an
                // AbstSearchResultViewHolder.
                holder = new HeaderItemSearchFeaturesCardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_search_features_header, parent, false));
                break;
            default:
                // Unknown numbers fall back to the header holder, matching getItemViewType's
                // fallback to 0.
                holder = new HeaderItemSearchResultViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.v4_search_result_item_header, parent, false), isDarkTheme);
                break;
        }

        return holder;
    }
}
