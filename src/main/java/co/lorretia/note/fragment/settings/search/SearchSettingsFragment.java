/*
 * Shows the search settings screen, a list built by SearchSettingsPresenterImpl and rendered
 * through a CommonListAdapter. The base panel fragment creates the presenter, inflates the shared
 * general-settings layout and calls initUI, loadToolbarsData and loadContentData. loadContentData
 * starts the presenter's asynchronous load, whose result comes back through onListDataLoaded. Item
 * clicks are sent by id to presenter actions, and the clear-cache action also shows a confirmation
 * snackbar.
 */
package co.lorretia.note.fragment.settings.search;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.R;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.view.FixedLinearLayoutManager;

import java.util.List;

public class SearchSettingsFragment extends BasePanelFragment<SearchSettingsView, SearchSettingsPresenter>
        implements SearchSettingsView {

    /**
     * Created in onCreate, so it exists by the time initUI attaches it; onListDataLoaded swaps in
     * the rows.
     */
    private CommonListAdapter adapter;

    @Override
    public SearchSettingsPresenter createPresenter() {
        return new SearchSettingsPresenterImpl();
    }

    public static SearchSettingsFragment newInstance() {
        return new SearchSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Id 1 clears the query cache, id 2 toggles searching in note text and id 3 toggles
        // searching in trash; any other id does nothing.
        adapter = new CommonListAdapter(item -> {
            switch (item.getId()) {
                case 3:
                    getPresenter().invertSearchInTrashOption();
                    break;
                case 2:
                    getPresenter().invertSearchInNoteOption();
                    break;
                case 1:
                    getPresenter().clearSearchQueriesCache();
                    // The snackbar appears right after clearSearchQueriesCache returns, without
                    // waiting for any result from the presenter.
                    SnackCompat.getInstance(getContext(), R.string.done)
                            .show();
                    break;
            }
        });
    }

    @Override
    public void initUI(View root) {
        // Uses the recyclerView id from the general-settings layout, the same layout the interface
        // screen inflates.
        RecyclerView recycler = root.findViewById(com.bvblogic.nimbusnote.R.id.recyclerView);
        recycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 1));
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // In the horizontal tablet second panel the toolbar keeps the base setup; every other mode
        // gets a back arrow and the search title. Unlike the interface screen, toolbar views and
        // menu are not cleared first.
        if (getPanelMode() != RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_2) {
            getCurrentToolbar().setNavigation(R.drawable.ic_back_arrow_styled, () -> {
                getActivity().onBackPressed();
            });
            getCurrentToolbar().setTitle(getResources().getString(R.string.text_search));
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Repeats on every resume, so returning to this screen posts to the bus again.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void onListDataLoaded(List<CommonListItem> data) {
        adapter.setItems(data);
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_general_settings;
    }
}
