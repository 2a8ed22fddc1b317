/*
 * Shows the interface settings as a list and sends row clicks to the presenter. onCreate builds
 * the adapter, and initUI then attaches it to the RecyclerView and sets the click listener.
 * loadContentData asks the presenter to build the rows, which come back later through
 * onListDataLoaded and fill the same adapter. Every resume also calls the presenter's resume hook,
 * which posts a selection event on the bus.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.interface_;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.utils.SettingListItem;

import java.util.List;

/**
 * Фрагмент отображения и управления настройками пользовательского интерфейса
 */
public class InterfaceSettingsFragment extends BasePanelFragment<InterfaceSettingsView, InterfaceSettingsPresenter> implements InterfaceSettingsView {

    /**
     * Created once in onCreate; initUI attaches this same instance to the RecyclerView, and
     * onListDataLoaded replaces its rows.
     */
    private SettingsListAdapter adapter;

    public static InterfaceSettingsFragment newInstance() {
        return new InterfaceSettingsFragment();
    }

    @Override
    public InterfaceSettingsPresenter createPresenter() {
        return new InterfaceSettingsPresenterImpl();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Standalone and the second portrait tablet panel get their own title and back arrow; the
        // second horizontal tablet panel keeps the toolbar as the base left it, and any other mode
        // matches no case and changes nothing.
        switch (getPanelMode()){
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_2: {
                // Existing views and menu items are removed so the toolbar shows only this title
                // and back arrow.
                getToolbar1().removeAllViews();
                getToolbar1().setTitle(R.string.text_interface);
                // The back arrow routes to the activity's own back handling, so it behaves like
                // the system back key.
                getToolbar1().setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
                getToolbar1().clearMenu();
                break;
            }

            case HORIZONTAL_TABLET_PANEL_2:
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // No rows are returned here; they arrive later through onListDataLoaded, so the list stays
        // empty until then.
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, not only the first, so the selection event is posted each time the
        // screen comes back.
        getPresenter().onPostResumeTrigger();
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
    public void initUI(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The listener field is assigned when the fragment is constructed, so it is already
        // non-null when initUI runs.
        adapter.setOnClickListener(clickListener);
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> items) {
        // Called by the presenter on the main thread once its load finishes; it replaces all rows
        // in the adapter.
        this.adapter.setItems(items);
    }

    /**
     * Dispatches on the row id; each case only asks the presenter to flip a stored setting and
     * requests no reload of the rows.
     */
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {

            switch (item.getId()){
                case CIRCLE_PREVIEW: {
                    getPresenter().invertCirclePreviewStateInListOption();
                    break;
                }

                case NOTES_FAVORIRES_BAR: {
                    getPresenter().invertNotesFavoritesBarState();
                    break;
                }

                case SHOW_TAGS: {
                    getPresenter().setShowTagsStateInListOption();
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
