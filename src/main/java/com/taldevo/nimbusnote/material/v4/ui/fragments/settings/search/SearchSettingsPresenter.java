package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.search;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Actions the search settings screen triggers. Each invert method flips a stored AppConf flag.
 */
public abstract class SearchSettingsPresenter extends BasePanelPresenter<SearchSettingsView> {

    abstract void loadList();
    abstract void clearSearchQueriesCache();
    abstract void invertSearchInNoteOption();
    abstract void onPostResumeTrigger();
    abstract void invertSearchInTrashOption();

}
