/*
 * Shows the synchronization settings as a list and passes taps to the presenter, which owns the
 * settings and builds the rows. onCreate makes the adapter before initUI attaches it to the
 * RecyclerView. loadContentData asks the presenter for the rows, and the presenter hands them back
 * through onListDataLoaded. Taps are routed by item id. The sync type row opens a single-choice
 * dialog; the chosen type is stored and the list is reloaded.
 */
package co.lorretia.note.fragment.settings.synchronization;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.interaction.ActualToolbarsInteraction;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.dialog.BaseDialogCompat;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.note.adapter.SelectableRecyclerAdapter;
import co.lorretia.note.adapter.settings.SettingListItem;
import co.lorretia.note.adapter.settings.SettingsListAdapter;
import co.lorretia.note.view.FixedLinearLayoutManager;

import com.selvotro.cropper.R;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.List;

public class SyncSettingsFragment extends BasePanelFragment<SyncSettingsView, SyncSettingsPresenter> implements SyncSettingsView {

    private SettingsListAdapter adapter;

    /**
     * Ids match the rows SyncSettingsPresenterImpl.loadList builds: 101 is wifi-only, 102 is sync
     * type and 103 is auto sync. Any other id is ignored, and long clicks do nothing.
     */
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            switch (item.getId()) {
                case 101:
                    getPresenter().invertWifiOnlyStateOption();
                    break;
                case 102:
                    showChooseSyncTypeDialog();
                    break;
                case 103:
                    getPresenter().invertAutoSyncStateOption();
                    break;
            }
        }

        @Override
        public void onItemLongClickListener(SettingListItem item) {

        }
    };

    @Override
    public SyncSettingsPresenter createPresenter() {
        return new SyncSettingsPresenterImpl();
    }

    public static SyncSettingsFragment newInstance() {
        return new SyncSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it already exists when initUI attaches it and when
        // onListDataLoaded fills it.
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.v4_fragment_general_settings;
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        ToolbarLayoutView actualToolbar;
        RxPanelHelper.MODE mode = getPanelMode();
        // Index 0 is the first toolbar for the current panel mode. The cast requires the hosting
        // context to implement ActualToolbarsInteraction; otherwise a ClassCastException is
        // thrown.
        actualToolbar = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(mode)[0];
        // Only the standalone and second portrait-tablet panel modes get a title, a back arrow and
        // an emptied menu; every other mode leaves the toolbar as the base class set it.
        switch (mode) {
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_2:

                actualToolbar.removeAllViews();
                actualToolbar.setTitle(getString(R.string.text_list_item_sync_settings_settings_activity));
                actualToolbar.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow, () -> getActivity().onBackPressed());
                actualToolbar.clearMenu();

                break;
            default:
                break;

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
        // Called on every resume, so the presenter posts its selection event again each time the
        // screen comes back.
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void initUI(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(com.bvblogic.nimbusnote.R.id.recyclerView);
        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        adapter.setOnClickListener(clickListener);

    }

    /**
     * Preselects the stored sync type, with header sync at index 0 and anything else at 1.
     * Example: a user on header sync sees entry 0 checked; tapping entry 1 gives which = 1, so
     * headerChecked is false and full sync is stored. The list is then reloaded so the sync type
     * row reflects the choice.
     */
    private void showChooseSyncTypeDialog() {
        // first entry is header sync, second is full sync
        int checkedItem = NimbusSDK.getAccountManager().getSyncTypeIsHeader() ? 0 : 1;
        String[] syncTypes = getResources().getStringArray(R.array.types_sync_settings);
        BaseDialogCompat.getIntance(getContext())
                .title(R.string.text_synchronization_type)
                .items(syncTypes)
                .itemsCallbackSingleChoice(checkedItem, (dialog, view, which, text) -> {

                    boolean headerChecked = which == 0;
                    getPresenter().setHeaderSyncTypeStateOption(headerChecked);
                    getPresenter().loadList();
                    return true;
                })
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .show();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> itemList) {
        // Replaces the adapter rows with the list the presenter just built.
        adapter.setItems(itemList);
    }
}
