/*
 * Shows folder rows that the user taps to switch folder filters on or off, and reports any change
 * back to the host activity. The adapter is built in onCreate and its taps are wired in initUI.
 * The presenter fills it when loadContentData runs, sending the rows and a set of strings through
 * onListDataLoaded. Leaving by the back key or the done icon first asks the presenter whether
 * filters changed; if they did, it commits them, and onFiltersChangesCommited sets RESULT_OK and
 * calls the activity's back handling again.
 */
package co.lorretia.note.fragment.search.refine_folders;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.R;
import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.note.adapter.search.RefineFoldersAdapter;
import co.lorretia.note.adapter.search.bean.SearchResultItem;

import java.util.List;
import java.util.Set;

public class RefineFoldersSearchFragment extends BaseFragment<RefineFoldersSearchView, RefineFoldersSearchPresenter> implements RefineFoldersSearchView {

    private RecyclerView recyclerView;
    private RefineFoldersAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter has to exist before initUI registers its click listener and before
        // onListDataLoaded fills it.
        adapter = new RefineFoldersAdapter();
    }

    @Override
    public RefineFoldersSearchPresenter createPresenter() {
        return new RefineFoldersSearchPrensenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        DeviceUtils.setStatusBarResColor(getContext(), R.color.grey_dark_primary_color_dark);
        // The host context must implement ActualToolbarsInteraction or this cast throws; the first
        // standalone-mode toolbar is the one restyled here.
        ToolbarLayoutView toolbarLayoutView = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbarLayoutView.setBackgroundResource(R.color.grey_primary_color_light);
        // The done icon calls the same activity back handling as the back key, so it goes through
        // the same path rather than closing directly.
        toolbarLayoutView.setNavigation(com.selvotro.cropper.R.drawable.ic_done, () -> {
            getActivity().onBackPressed();
        });
        toolbarLayoutView.setTitle(com.selvotro.cropper.R.string.text_folders_explorer_activity);
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The rows arrive later through onListDataLoaded, not as a return value.
        getPresenter().loadList();
    }

    @Override
    public void initUI(View view) {
        recyclerView = view.findViewById(com.bvblogic.nimbusnote.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Only the first item's type picks the branch, but for folders the whole array goes to the
        // presenter, unlike the tags screen, which passes one id.
        adapter.setClickListener(items -> {
            switch (items[0].type) {
                // The RECENT_QUERY row is the "all folders" entry that resets the filters
                case RECENT_QUERY:
                    getPresenter().resetFolderFiltersToDefault();
                    break;
                default:
                    getPresenter().addOrRemoveFilter(items);
                    break;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_refine_folders_search;
    }

    @Override
    public void onListDataLoaded(List<SearchResultItem> list, Set<String> set) {
        // The set comes from the presenter with the rows and is handed to the adapter as is.
        adapter.setItems(list, set);
    }

    @Override
    public void onFiltersChangesCommited() {
        // RESULT_OK is set only on this path, which runs after a commit, so the caller sees it
        // only when filters were changed.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes this back press; the screen closes later, when the presenter
        // reports the commit through onFiltersChangesCommited. With no changes, default back
        // handling runs.
        if (getPresenter().isFolderFiltersChanged()) {
            getPresenter().commitFilterChanges();
            return true;
        }
        return super.onBackPressed();
    }
}
