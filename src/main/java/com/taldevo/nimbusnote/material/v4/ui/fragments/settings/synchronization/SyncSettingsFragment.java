/*
 * Shows the synchronization settings as a two-row list: a Wi‑Fi-only toggle and a sync-type
 * picker. The presenter builds the rows and hands them back through onListDataLoaded, which fills
 * the adapter created in onCreate and bound to the RecyclerView in initUI. A tap on the Wi‑Fi row
 * asks the presenter to invert the stored option. A tap on the sync-type row opens a single-choice
 * dialog whose pick is stored and followed by a list reload. On each resume the presenter is
 * triggered so it can post its selection event.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.synchronization;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.adapters.SelectableRecyclerAdapter;
import com.taldevo.nimbusnote.material.v4.adapters.settings.SettingsListAdapter;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.dialogs.BaseDialogCompat;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BasePanelFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.FixedLinearLayoutManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;
import com.taldevo.nimbusnote.utils.SettingListItem;
import com.norneno.nimbussdk.net.NimbusSDK;

import java.util.List;

public class SyncSettingsFragment extends BasePanelFragment<SyncSettingsView, SyncSettingsPresenter> implements SyncSettingsView {

    /**
     * Created in onCreate rather than in initUI, so each call to initUI attaches the same adapter
     * instance to the new RecyclerView.
     */
    private SettingsListAdapter adapter;
    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener = new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {
        @Override
        public void onItemClickListener(SettingListItem item) {
            // Rows are dispatched on the id the presenter gave them; any other id, and every long
            // click, does nothing.
            switch (item.getId()) {
                case USE_WIFI_ONLY:
                    getPresenter().invertWifiOnlyStateOption();
                    break;
                case SYNCHRONIZATION_TYPE:
                    showChooseSyncTypeDialog();
                default:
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Only the standalone and second portrait-tablet panel modes get a title, a back arrow and
        // a cleared menu on the first toolbar; in other modes the toolbars keep whatever the base
        // class set.
        RxPanelHelper.MODE mode = getPanelMode();
        ToolbarLayoutView[] toolbarLayoutViews = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(mode);
        ToolbarLayoutView toolbar1 = toolbarLayoutViews[0];
        switch (mode) {
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_2:
                toolbar1.removeAllViews();
                toolbar1.setTitle(getString(R.string.text_list_item_sync_settings_settings_activity));
                toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());

                toolbar1.clearMenu();
                break;
            default:
                break;
        }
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
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        getPresenter().onPostResumeTrigger();
    }

    @Override
    public void initUI(View rootView) {
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new FixedLinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        adapter.setOnClickListener(clickListener);
    }

    private void showChooseSyncTypeDialog() {
        // Dialog index 0 stands for header sync type and index 1 for the other type. For example,
        // an account with header sync preselects the first entry of types_sync_settings, so that
        // array's order must follow this mapping.
        int choosedVariant = NimbusSDK.getAccountManager().getSyncTypeIsHeader() ? 0 : 1;
        String[] types = getResources().getStringArray(R.array.types_sync_settings);

        BaseDialogCompat.getIntance(getContext())
                .title(R.string.text_synchronization_type)
                .items(types)
                .itemsCallbackSingleChoice(choosedVariant, (dialog1, view, which, text) -> {
                    // The index is turned back into the header flag with the same 0/1 mapping, and
                    // the rows are rebuilt so their content matches the stored choice.
                    getPresenter().setHeaderSyncTypeStateOption(which == 0);
                    getPresenter().loadList();
                    return true;
                })
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .show();
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> items) {
        // Replaces the adapter's rows with the list built by the presenter.
        adapter.setItems(items);
    }
}
