/*
 * Operations the search settings screen calls on its presenter: loading rows, clearing cached
 * queries, flipping two search options and reporting a resume.
 */
package co.lorretia.note.fragment.settings.search;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class SearchSettingsPresenter extends BasePanelPresenter<SearchSettingsView> {

    abstract void loadList();

    abstract void clearSearchQueriesCache();

    abstract void invertSearchInNoteOption();

    abstract void onPostResumeTrigger();

    abstract void invertSearchInTrashOption();
}
