/*
 * Declares, without implementing, what a presenter bound to a SearchResultView must offer: taking
 * queries, reloading tag and folder filters, loading recent queries and opening attachments;
 * because the class is package-private, subclasses live in this package.
 */
package co.lorretia.note.fragment.search.result;

import android.content.Intent;

import co.lorretia.note.adapter.search.bean.SearchResultItem;
import co.lorretia.note.fragment.BasePanelPresenter;

abstract class SearchResultPresenter extends BasePanelPresenter<SearchResultView> {
    abstract void handleVoiceQueryResult(Intent data);

    abstract void cleanSearchFiltersCalled();
    abstract void commitSearchQueries();
    abstract void invertNeedToShowSearchFeatureCard();
    abstract void loadRecentSearchQueries(String query);
    abstract void searchQuery(String query);

    abstract void reloadTagFilters();
    abstract void reloadFolderFilters();
    /**
     * Receives one search result item; how it is opened is left to implementations.
     */
    abstract void openAttachment(SearchResultItem searchResultItem);
    abstract boolean isPremiumAccount();
    abstract String getSearchQuery();
}
