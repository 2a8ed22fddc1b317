/*
 * Shows the search settings as a list and sends row clicks to the presenter. The adapter is made
 * in onCreate, attached in initUI, and filled when the presenter calls onListDataLoaded after
 * loadContentData starts a load. Each resume also triggers the presenter's resume hook, which
 * posts a selection event.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.search;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

/**
 * Фрагмент для управления настройками поиска
 */
public class SearchSettingsFragment extends BasePanelFragment<SearchSettingsView, SearchSettingsPresenter> implements SearchSettingsView {

    /**
     * Created once in onCreate and reused by initUI and onListDataLoaded.
     */
    private SettingsListAdapter adapter;

    @Override
    public SearchSettingsPresenter createPresenter() {
        return new SearchSettingsPresenterImpl();
    }

    public static SearchSettingsFragment newInstance() {
        return new SearchSettingsFragment();
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_general_settings;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public void initUI(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        // The context is used only to build the layout manager.
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(onClickListener);
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Every mode except the second horizontal tablet panel gets a back arrow and the search
        // title; the toolbar's existing views and menu are left in place.
        if (getPanelMode() != RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_2){
            getToolbar1().setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
            getToolbar1().setTitle(getResources().getString(R.string.text_search));
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The rows arrive later through onListDataLoaded, not as a return value.
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the selection event is posted each time the screen returns.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> items) {
        // Called on the main thread after the presenter's load; replaces all rows.
        adapter.setItems(items);
    }

    /**
     * Row ids are plain numbers that must match those the presenter sets: 1 clears cached queries,
     * 2 flips search in note text, 3 flips search in trash.
     */
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> onClickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            switch (item.getId()){
                case 1: {
                    getPresenter().clearSearchQueriesCache();
                    // The toast appears right after the call returns; no result is checked.
                    Toast.makeText(getContext(), R.string.done, Toast.LENGTH_LONG).show();
                    break;
                }

                case 2: {
                    // No reload is requested after flipping.
                    getPresenter().invertSearchInNoteOption();
                    break;
                }

                case 3: {
                    getPresenter().invertSearchInTrashOption();
                    break;
                }
            }
        }

        // Long presses are ignored.
        @Override
        public void onItemLongClickListener(SettingListItem item) {

        }
    };
}
