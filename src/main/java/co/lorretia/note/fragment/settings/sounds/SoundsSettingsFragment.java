/*
 * Shows the reminder sound settings as two checkbox rows, sound and vibration, built by
 * SoundsSettingsPresenterImpl. The base panel fragment creates the presenter, inflates
 * fragment_soungs_settings and calls initUI, loadToolbarsData and loadContentData. loadContentData
 * starts the asynchronous load, which returns through onListDataLoaded into the adapter created in
 * onCreate. Clicking a row inverts the matching stored flag through the presenter without
 * reloading the list.
 */
package co.lorretia.note.fragment.settings.sounds;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import co.lorretia.core.R;
import co.lorretia.core.interaction.RxPanelHelper;
import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.note.adapter.common.CommonListAdapter;
import co.lorretia.note.adapter.common.CommonListItem;
import co.lorretia.note.adapter.common.SimpleDividerItemDecoration;
import co.lorretia.note.view.FixedLinearLayoutManager;

import java.util.List;

public class SoundsSettingsFragment extends BasePanelFragment<SoundsSettingsView, SoundsSettingsPresenter>
        implements SoundsSettingsView {

    /**
     * Created in onCreate before initUI attaches it to the list; each delivered list replaces its
     * items.
     */
    private CommonListAdapter adapter;

    @Override
    public SoundsSettingsPresenter createPresenter() {
        return new SoundsSettingsPresenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // Every mode except the horizontal tablet second panel gets a back arrow and the sounds
        // title; that panel keeps the base toolbar setup.
        if (getPanelMode() != RxPanelHelper.MODE.HORIZONTAL_TABLET_PANEL_2) {
            getCurrentToolbar().setNavigation(R.drawable.ic_back_arrow_styled, () -> {
                getActivity().onBackPressed();
            });
            getCurrentToolbar().setTitle(getResources().getString(R.string.text_sounds));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Id 1 is the sound row and id 2 the vibration row, matching the ids the presenter
        // assigns; other ids are ignored.
        adapter = new CommonListAdapter(item -> {
            switch (item.getId()) {
                case 1:
                    getPresenter().invertSoundStateOption();
                    break;
                case 2:
                    getPresenter().invertVibrationStateOption();
                    break;
            }
        });
    }

    @Override
    public void initUI(View root) {
        // This layout names its list recycler, not recyclerView as in the general settings layout,
        // so the id must match the layout returned by getLayoutRes.
        RecyclerView recycler = root.findViewById(com.bvblogic.nimbusnote.R.id.recycler);
        recycler.setLayoutManager(new FixedLinearLayoutManager(getContext()));
        recycler.setAdapter(adapter);
        recycler.addItemDecoration(new SimpleDividerItemDecoration(getContext(), 1));
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().loadList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so each return to this screen repeats the presenter's bus post.
        getPresenter().onPostResumeTrigger();
    }

    public static SoundsSettingsFragment newInstance() {
        return new SoundsSettingsFragment();
    }

    @Override
    public void onListDataLoaded(List<CommonListItem> data) {
        adapter.setItems(data);
    }

    @Override
    public int getLayoutRes() {
        return com.bvblogic.nimbusnote.R.layout.fragment_soungs_settings;
    }
}
