/*
 * Declares the presenter calls SearchResultFragment makes: recent-query lookup while typing, full
 * search on submit, voice and filter result handling, committing queries on stop, and opening
 * attachments. Its package-private members can be implemented and called only from this package.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.result;

import android.content.Intent;

import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

abstract class SearchResultPresenter extends BasePanelPresenter<SearchResultView> {

    abstract void loadRecentSearchQueries(String query);

    abstract void handleVoiceQueryResult(Intent data);

    abstract void reloadFolderFilters();

    abstract void reloadTagFilters();

    abstract void searchQuery(String entry);

    abstract String getSearchQuery();

    abstract void commitSearchQueries();

    abstract void cleanSearchFiltersCalled();

    abstract boolean isPremiumAccount();

    abstract void invertNeedToShowSearchFeatureCard();

    abstract void openAttachment(SearchResultItem entry);
}
