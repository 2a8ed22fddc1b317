/*
 * View contract through which the folder and tag filter counts reach the screen.
 */
package co.lorretia.note.fragment.search.options;

import co.lorretia.core.mvp.BaseView;

public interface SearchOptionsView extends BaseView {

    void updateUI(int filterFoldersSize, int filterTagsSize);
}
