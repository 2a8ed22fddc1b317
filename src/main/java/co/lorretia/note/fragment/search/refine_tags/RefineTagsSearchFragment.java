/*
 * Shows tag rows that the user taps to add or drop tag filters, then hands the result back to the
 * host activity. The adapter is created in onCreate, wired in initUI, and filled when the
 * presenter answers loadList through onListDataLoaded with rows and the current filter tag set. On
 * back or the done icon, pending changes are committed first, and the screen closes only after
 * onFiltersChangesCommited sets RESULT_OK and triggers back again.
 */
package co.lorretia.note.fragment.search.refine_tags;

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
import co.lorretia.note.adapter.search.RefineTagsAdapter;
import co.lorretia.note.adapter.search.bean.SearchResultItem;

import java.util.List;
import java.util.Set;

public class RefineTagsSearchFragment extends BaseFragment<RefineTagsSearchView, RefineTagsSearchPresenter> implements RefineTagsSearchView {

    private RecyclerView recyclerView;
    private RefineTagsAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is created here so that it is non-null when initUI sets its listener.
        adapter = new RefineTagsAdapter();
    }

    @Override
    public RefineTagsSearchPresenter createPresenter() {
        return new RefineTagsSearchPresenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        DeviceUtils.setStatusBarResColor(getContext(), R.color.grey_dark_primary_color_dark);
        // This cast needs the host context to implement ActualToolbarsInteraction; index 0 is the
        // standalone-mode toolbar that is styled here.
        ToolbarLayoutView toolbarLayoutView = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(RxPanelHelper.MODE.STANDALONE)[0];
        toolbarLayoutView.setBackgroundResource(R.color.grey_primary_color_light);
        // The done icon calls the activity's back handling rather than finishing directly.
        toolbarLayoutView.setNavigation(com.selvotro.cropper.R.drawable.ic_done, () -> {
            getActivity().onBackPressed();
        });
        toolbarLayoutView.setTitle(com.selvotro.cropper.R.string.text_tags_explorer_activity);
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // This starts an asynchronous load whose rows come back through onListDataLoaded.
        getPresenter().loadList();
    }

    @Override
    public void initUI(View view) {
        recyclerView = view.findViewById(com.bvblogic.nimbusnote.R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter.setClickListener(items -> {
            switch (items[0].type) {
                // The RECENT_QUERY row is the "all tags" entry that resets the filters
                case RECENT_QUERY:
                    getPresenter().resetTagFiltersToDefault();
                    break;
                default:
                    // Only the first item's globalId string reaches the presenter, which toggles
                    // it in the filter set and reloads the list.
                    getPresenter().addOrRemoveFilter(items[0].globalId);
                    break;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_refine_tags_search;
    }

    @Override
    public void onListDataLoaded(List<SearchResultItem> list, Set<String> set) {
        // The set is the presenter's current filter tags, given to the adapter with the rows.
        adapter.setItems(list, set);
    }

    @Override
    public void onFiltersChangesCommited() {
        // This is reached only after commitFilterChanges, so RESULT_OK tells the caller that the
        // tag filters were saved.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().onBackPressed();
    }

    @Override
    public boolean onBackPressed() {
        // When filters changed, the press is consumed and closing is deferred until the commit
        // calls back; otherwise the default back behaviour runs.
        if (getPresenter().isTagFiltersChanged()) {
            getPresenter().commitFilterChanges();
            return true;
        }
        return super.onBackPressed();
    }
}
