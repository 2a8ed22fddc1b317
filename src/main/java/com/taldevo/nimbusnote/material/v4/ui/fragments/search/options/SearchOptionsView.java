package com.taldevo.nimbusnote.material.v4.ui.fragments.search.options;

import ablack13.blackhole_core.mvp.BaseView;

public interface SearchOptionsView extends BaseView {

    /**
     * A count of 0 means that filter is unlimited, covering all folders or all tags.
     */
    void updateUI(int filterFoldersSize, int filterTagsSize);
}
