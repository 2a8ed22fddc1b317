/*
 * Callbacks the search screen implements so a presenter can show recent-query and search result
 * lists, report a failed search, fill the search box, show or hide progress, and open an
 * attachment.
 */
package co.lorretia.note.fragment.search.result;

import co.lorretia.core.mvp.BaseView;

import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.db.tables.AttachmentObj;

import java.util.List;

public interface SearchResultView extends BaseView {

    /**
     * Both lists come with the query they were found for.
     */
    void onRecentSearchQueryListLoaded(String query, List<SearchResultItem> items);
    void onSearchQueryListLoaded(String query, List<SearchResultItem> items);
    void onSearchQueryListLoadError();

    void setSearchboxQuery(String query);
    void openAttachByOtherApp(AttachmentObj obj);
    /**
     * Takes a string resource id for the progress message.
     */
    void showSearchProgressView(int stringResId);
    void hideSearchProgressView();

    boolean isTablet();
}
