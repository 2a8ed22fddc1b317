/*
 * Shows the current folder and tag filter counts, opens the refine screens on tap, resets both
 * filters, and reports to its host activity whether filters changed. Counts arrive from the
 * presenter's loadData through updateUI. The refine screens' results come back through
 * onActivityResult, which hands them to the presenter so the change flag, bus event and reload all
 * happen there. On back, that flag decides whether the activity result becomes RESULT_OK.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;

public class SearchOptionsFragment extends BaseFragment<SearchOptionsView, SearchOptionsPresenter>
    implements SearchOptionsView, View.OnClickListener {

    private TextView tvFoldersFilter;
    private TextView tvTagsFilter;
    private ImageButton ibDisableFiltering;

    public static SearchOptionsFragment newInstance() {
        return new SearchOptionsFragment();
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_search_options;
    }

    @Deprecated
    @Override
    public void initUI(View rootView) {
        tvFoldersFilter = rootView.findViewById(R.id.tv_folders_filter);
        tvTagsFilter = rootView.findViewById(R.id.tv_tags_filter);
        ibDisableFiltering = rootView.findViewById(R.id.ib_disable_filtering);

        // The whole folder and tag rows are clickable, and onClick routes each tap by view id.
        rootView.findViewById(R.id.rl_folders_filter).setOnClickListener(this);
        rootView.findViewById(R.id.rl_tags_filter).setOnClickListener(this);
        ibDisableFiltering.setOnClickListener(this);
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadData();
    }

    private void openRefineFolderFilters() {
        OpenFragmentManager.openRefineFoldersSearch(this);
    }

    private void opeRefineTagsFilters() {
        OpenFragmentManager.openRefineTagsSearch(this);
    }

    private void resetFiltersToDefault() {
        getPresenter().resetFiltersToDefault();
    }

    @Override
    public SearchOptionsPresenter createPresenter() {
        return new SearchOptionPresenterImpl();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled refine screen leaves the filters and the change flag untouched.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode) {
                // results of the refine folders / refine tags screens
                case OpenFragmentManager.REFINE_FOLDERS_REQUEST_CODE:
                // Both request codes fall through to one handler, since either screen may have
                // changed the filters.
                case OpenFragmentManager.REFINE_TAGS_REQUEST_CODE:
                    getPresenter().onRefineFiltersChange();
                    break;
            }
        }
    }

    @Override
    public void updateUI(int filterFoldersSize, int filterTagsSize) {
        // A size of 0 means every folder or tag is included, so the "all" text is shown; otherwise
        // the count is formatted in, so 2 fills the selected-folders text with "2".
        tvFoldersFilter.setText(filterFoldersSize == 0 ? getString(R.string.text_all_folders) : getString(R.string.selected_folders, String.valueOf(filterFoldersSize)));
        tvTagsFilter.setText(filterTagsSize == 0 ? getString(R.string.text_all_tags) : getString(R.string.selected_tags, String.valueOf(filterTagsSize)));

        // The reset button appears only when some filter is active. INVISIBLE rather than GONE
        // keeps its space in the layout, so the row does not shift.
        ibDisableFiltering.setVisibility(filterFoldersSize == 0 && filterTagsSize == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_folders_filter:
                openRefineFolderFilters();
                break;
            case R.id.rl_tags_filter:
                opeRefineTagsFilters();
                break;
            case R.id.ib_disable_filtering:
                resetFiltersToDefault();
                break;
        }
    }

    @Override
    public boolean onBackPressed() {
        if (getPresenter().isRefineFiltersChanged()) {
            // RESULT_OK without data tells the caller that at least one filter changed on this
            // screen; otherwise no result is set here.
            getActivity().setResult(Activity.RESULT_OK);
        }
        return super.onBackPressed();
    }
}
