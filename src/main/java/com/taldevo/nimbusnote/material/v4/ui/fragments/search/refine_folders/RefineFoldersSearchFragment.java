/*
 * Hosts the folder refine screen: a RecyclerView of folder items whose clicks go to the presenter,
 * which reloads the list and sends it back through onListDataLoaded. The toolbar is restyled on
 * load, and its done icon triggers the activity's back action. Back handling takes two steps. When
 * filters changed, the first back press commits them and is consumed. The presenter then calls
 * onFiltersChangesCommited, which sets RESULT_OK and presses back again; by then the changed flag
 * is cleared, so the default back runs.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.search.refine_folders;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.search.RefineFoldersAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.search.bean.SearchResultItem;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

import java.util.List;
import java.util.Set;

public class RefineFoldersSearchFragment extends BaseFragment<RefineFoldersSearchView, RefineFoldersSearchPresenter> implements RefineFoldersSearchView {

    private RecyclerView recyclerView;
    private RefineFoldersAdapter adapter;

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_refine_folders_search;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here, before initUI attaches the click listener to it; if initUI
        // ran first, the adapter would still be null.
        this.adapter = new RefineFoldersAdapter();
    }

    @Override
    public RefineFoldersSearchPresenter createPresenter() {
        return new RefineFoldersSearchPrensenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        DeviceUtils.setStatusBarColor(getContext(), R.color.grey_dark_primary_color_dark);
        // Takes the first standalone-mode toolbar from the hosting context, which must implement
        // ActualToolbarsInteraction or the cast fails.
        ToolbarLayoutView toolbar1 = ((ActualToolbarsInteraction)getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbar1.setBackgroundResource(R.color.grey_primary_color_light);
        toolbar1.setNavigation(R.drawable.ic_actionbar_donewhite, () -> getActivity().onBackPressed());
        toolbar1.setTitle(R.string.text_folders_explorer_activity);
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
            // Only the first clicked item decides the action. The RECENT_QUERY row, which the
            // presenter places at index 0, resets all folder filters. Any other type passes every
            // item on to be toggled.
            switch (items[0].type){
                case RECENT_QUERY:
                    getPresenter().resetFolderFiltersToDefault();
                    break;
                default:
                    getPresenter().addOrRemoveFilter(items);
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
        // Returns true only when a commit was started, so the caller treats this back press as
        // consumed.
        if(getPresenter().isFolderFiltersChanged()){
            getPresenter().commitFilterChanges();
            result = true;
        }else {
            result = super.onBackPressed();
        }
        return result;
    }
}
