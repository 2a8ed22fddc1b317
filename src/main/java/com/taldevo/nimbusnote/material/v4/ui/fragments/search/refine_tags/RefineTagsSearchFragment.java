/*
 * Hosts the tag refine screen, laid out like the folder one: a RecyclerView of tag items whose
 * clicks go to the presenter, which reloads the list and returns it through onListDataLoaded. The
 * done icon in the restyled toolbar triggers the activity's back action. When tag filters changed,
 * the first back press commits them and is consumed. onFiltersChangesCommited then sets RESULT_OK
 * and presses back again, and because the presenter has cleared its flag, the default back runs.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_tags;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.RefineTagsAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

import java.util.List;
import java.util.Set;

public class RefineTagsSearchFragment extends BaseFragment<RefineTagsSearchView, RefineTagsSearchPresenter> implements RefineTagsSearchView {

    private RecyclerView recyclerView;
    private RefineTagsAdapter adapter;

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_refine_tags_search;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so it exists before initUI sets its click listener and before
        // onListDataLoaded fills it.
        this.adapter = new RefineTagsAdapter();
    }

    @Override
    public RefineTagsSearchPresenter createPresenter() {
        return new RefineTagsSearchPresenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        DeviceUtils.setStatusBarColor(getContext(), R.color.grey_dark_primary_color_dark);
        // The hosting context must implement ActualToolbarsInteraction, and the first toolbar of
        // the standalone mode is the one restyled.
        ToolbarLayoutView toolbar1 = ((ActualToolbarsInteraction)getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbar1.setBackgroundResource(R.color.grey_primary_color_light);
        toolbar1.setNavigation(R.drawable.ic_actionbar_donewhite, () -> getActivity().onBackPressed());
        toolbar1.setTitle(R.string.text_tags_explorer_activity);
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        this.getPresenter().loadList();
    }

    @Override
    public void initUI(View rootView) {
        this.recyclerView = rootView.findViewById(R.id.recyclerView);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        this.adapter.setClickListener((SearchResultItem... items) -> {
            // Only the first item is read. The RECENT_QUERY row, which the presenter puts at index
            // 0, clears all tag filters. Any other row toggles the single value in its globalId,
            // and any further items in the array are ignored.
            switch (items[0].type){
                case RECENT_QUERY:
                    getPresenter().resetTagFiltersToDefault();
                    break;
                default:
                    getPresenter().addOrRemoveFilter(items[0].globalId);
                    break;
            }
        });
        this.recyclerView.setAdapter(this.adapter);
    }

    @Override
    public void onListDataLoaded(List<SearchResultItem> items, Set<String> filters) {
        this.adapter.setItems(items, filters);
    }

    @Override
    public void onFiltersChangesCommited() {
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        boolean result;
        // Returns true only when a commit was started, which consumes this back press.
        if(getPresenter().isTagFiltersChanged()){
            getPresenter().commitFilterChanges();
            result = true;
        }else {
            result = super.onBackPressed();
        }
        return result;
    }
}
