package com.taldevo.nimbusnote.material.v4.ui.fragments.search.result;

import ablack13.blackhole_core.mvp.BaseView;

import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.db.tables.AttachmentObj;

import java.util.List;

/**
 * Search screen callbacks; the presenter invokes them only while the view is attached.
 */
public interface SearchResultView extends BaseView {

    void onRecentSearchQueryListLoaded(List<SearchResultItem> items);
    void onSearchQueryListLoaded(List<SearchResultItem> items);
    void onSearchQueryListLoadError();

    void setSearchboxQuery(String query);
    void openAttachByOtherApp(AttachmentObj obj);
    void showSearchProgressView(int stringResId);
    void hideSearchProgressView();

    /**
     * When false, results start with a refine-search entry.
     */
    boolean isTablet();
}
