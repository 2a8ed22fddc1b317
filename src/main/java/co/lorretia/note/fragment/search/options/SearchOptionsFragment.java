/*
 * Shows the search filter options: how many folders and tags restrict the search, a way to refine
 * each, and a button that clears both. loadContentData asks the presenter to load its data, and
 * updateUI renders the two counts it is given. When a refine screen returns RESULT_OK, the
 * presenter is told the filters changed. On back, the host activity's result is set to RESULT_OK
 * if the presenter reports a change, so the caller can react.
 */
package co.lorretia.note.fragment.search.options;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.note.fragment.OpenFragmentManager;

import com.bvblogic.nimbusnote.R;

public class SearchOptionsFragment extends BaseFragment<SearchOptionsView, SearchOptionsPresenter>
        implements SearchOptionsView, View.OnClickListener {

    private ImageButton ibDisableFiltering;
    private TextView tvTagsFilter;
    private TextView tvFoldersFilter;

    public static SearchOptionsFragment newInstance() {
        return new SearchOptionsFragment();
    }

    @Deprecated
    @Override
    public void initUI(View container) {
        tvFoldersFilter = container.findViewById(R.id.tv_folders_filter);
        tvTagsFilter = container.findViewById(R.id.tv_tags_filter);
        ibDisableFiltering = container.findViewById(R.id.ib_disable_filtering);

        // The two row containers receive the clicks, not the text views inside them, and onClick
        // dispatches on these ids.
        container.findViewById(R.id.rl_folders_filter).setOnClickListener(this);
        container.findViewById(R.id.rl_tags_filter).setOnClickListener(this);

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
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 11118 / 11119: results of the refine folders / tags screens
        if (resultCode == Activity.RESULT_OK && (requestCode == OpenFragmentManager.REFINE_FOLDERS_REQUEST_CODE || requestCode == OpenFragmentManager.REFINE_TAGS_REQUEST_CODE)) {
            // Only successful results from either refine screen notify the presenter, and all
            // other results are ignored.
            getPresenter().onRefineFiltersChange();
        }
    }

    @Override
    public void updateUI(int selectedFoldersCount, int selectedTagsCount) {
        // A zero count means no restriction, so the "all" text is shown; otherwise the count fills
        // the formatted string, e.g. 3 selected tags gives selected_tags_formatted with "3".
        tvFoldersFilter.setText(selectedFoldersCount == 0 ?
                getString(com.selvotro.cropper.R.string.text_all_folders) : getString(com.selvotro.cropper.R.string.selected_folders, String.valueOf(selectedFoldersCount)));
        tvTagsFilter.setText(selectedTagsCount == 0 ?
                getString(com.selvotro.cropper.R.string.text_all_tags) : getString(com.selvotro.cropper.R.string.selected_tags_formatted, String.valueOf(selectedTagsCount)));

        // The reset button is INVISIBLE rather than GONE, so it keeps its layout space while
        // hidden; it appears as soon as either count is non-zero, e.g. 0 folders and 2 tags.
        ibDisableFiltering.setVisibility(selectedFoldersCount == 0 && selectedTagsCount == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Clicks from ids other than the three registered in initUI fall through and do nothing.
        switch (v.getId()) {
            case R.id.rl_folders_filter: {
                openRefineFolderFilters();
                break;
            }
            case R.id.rl_tags_filter: {
                opeRefineTagsFilters();
                break;
            }
            case R.id.ib_disable_filtering: {
                resetFiltersToDefault();
                break;
            }
        }
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_search_options;
    }

    @Override
    public boolean onBackPressed() {
        // The result is set before delegating to the base back handling, so it is already recorded
        // when that handling runs.
        if (getPresenter().isRefineFiltersChanged()) {
            getActivity().setResult(Activity.RESULT_OK);
        }
        return super.onBackPressed();
    }
}
