/*
 * Shows the interface settings screen as a list of switch rows supplied by
 * InterfaceSettingsPresenterImpl. The base panel fragment creates the presenter through
 * createPresenter, inflates getLayoutRes and calls initUI, loadToolbarsData and loadContentData.
 * loadContentData asks the presenter for the list, and the list comes back through
 * onListDataLoaded into the adapter built in onCreate. Tapping the row with id 3 inverts the
 * stored favorites-bar flag and then soft-restarts the app.
 */
package co.lorretia.note.fragment.settings.interface_;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.R;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.app.App;
import co.lorretia.note.view.FixedLinearLayoutManager;

import java.util.List;

public class InterfaceSettingsFragment extends BasePanelFragment<InterfaceSettingsView, InterfaceSettingsPresenter>
        implements InterfaceSettingsView {

    /**
     * Built once in onCreate and attached in initUI; onListDataLoaded replaces its items each time
     * the presenter delivers a list.
     */
    private CommonListAdapter adapter;

    public static InterfaceSettingsFragment newInstance() {
        return new InterfaceSettingsFragment();
    }

    @Override
    public InterfaceSettingsPresenter createPresenter() {
        return new InterfaceSettingsPresenterImpl();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clicks are matched on item id, and only id 3 (the favorites-bar switch the presenter
        // builds) does anything; any other id is ignored.
        adapter = new CommonListAdapter(item -> {
            if (item.getId() == 3) {
                getPresenter().invertNotesFavoritesBarState();
                // The flag is inverted before the restart is requested, so the restart runs with
                // the new value already set.
                App.softRestartApp(getActivity());
            }
        });
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Only the portrait-tablet second panel and standalone modes rebuild the toolbar: views
        // and menu are cleared, and a title and back arrow are set. Every other mode keeps what
        // the base class set up.
        switch (getPanelMode()) {
            case PORTRAIT_TABLET_PANEL_2:
            case STANDALONE:
                getCurrentToolbar().removeAllViews();
                getCurrentToolbar().setTitle(R.string.text_interface);
                getCurrentToolbar().setNavigation(R.drawable.ic_back_arrow_styled, () -> {
                    getActivity().onBackPressed();
                });
                getCurrentToolbar().clearMenu();
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Each call restarts the presenter's load, and the result arrives later through
        // onListDataLoaded rather than as a return value.
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including returns from other screens, so the presenter's bus post
        // repeats each time.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void onListDataLoaded(List<CommonListItem> data) {
        adapter.setItems(data);
    }

    @Override
    public void initUI(View root) {
        RecyclerView recyclerView = root.findViewById(com.bvblogic.nimbusnote.R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 1));
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_general_settings;
    }
}
