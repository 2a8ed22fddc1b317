/*
 * Shows the editor settings as a clickable list and hands every read and write of a setting to its
 * presenter. The adapter is made in onCreate and bound to the RecyclerView in initUI.
 * loadContentData asks the presenter to build the items, which come back through onListDataLoaded.
 * Clicks are routed by item id to presenter calls, and the image quality item opens a
 * single-choice dialog first.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.settings.editor;

import ablack13.blackhole_core.utils.DeviceUtils;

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

import java.util.List;

public class EditorSettingsFragment
        extends BasePanelFragment<EditorSettingsView, EditorSettingsPresenter>
        implements EditorSettingsView {
    /**
     * Created in onCreate, which runs before the view exists, so initUI and onListDataLoaded can
     * use it without a null check.
     */
    private SettingsListAdapter adapter;

    @Override
    public EditorSettingsPresenter createPresenter() {
        // Returns the concrete implementation, so every presenter call from this fragment lands in
        // that class.
        return new EditorSettingsPresenterimpl();
    }

    public static EditorSettingsFragment newInstance() {
        return new EditorSettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new SettingsListAdapter(getContext());
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        RxPanelHelper.MODE panelMode = getPanelMode();
        // The host context must implement ActualToolbarsInteraction or this cast throws; only the
        // first toolbar for the current mode is configured.
        ToolbarLayoutView toolbar1 = ((ActualToolbarsInteraction) getContext()).getActualToolbarsByPanelMode(panelMode)[0];
        // Only these two modes rebuild the toolbar; in any other mode it is left unchanged here.
        switch (panelMode) {
            case STANDALONE:
            case PORTRAIT_TABLET_PANEL_2:
                toolbar1.removeAllViews();
                toolbar1.setTitle(getString(R.string.text_editor_settings));
                toolbar1.setNavigation(R.drawable.ic_arrow_back_light_24px, () -> getActivity().onBackPressed());
                toolbar1.clearMenu();
                break;
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The presenter builds the list and returns it through onListDataLoaded.
        getPresenter().loadList();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-posts this screen's selection event each time the fragment resumes.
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
        // clickListener is a field initialised with the instance, so it is already set when initUI
        // runs.
        adapter.setOnClickListener(clickListener);
    }

    @Override
    public void onListDataLoaded(List<SettingListItem> data) {
        adapter.setItems(data);
    }

    @Override
    public boolean isTablet() {
        // True whenever DeviceUtils.isSmartScreen reports false.
        return !DeviceUtils.isSmartScreen(getContext());
    }

    private SelectableRecyclerAdapter.OnClickListener<SettingListItem> clickListener =
            new SelectableRecyclerAdapter.OnClickListener<SettingListItem>() {

        @Override
        public void onItemClickListener(SettingListItem item) {

            // Ids match the EditorSettingsView constants; an id with no case here is ignored.
            switch (item.getId()) {

                case IMAGE_QUALITY:
                    showChangeimageQualityDialog();
                    break;

                case SCALE_IMAGES:
                    // The item's own state flag is stored as given, while the other toggles read
                    // the stored preference and invert it in the presenter.
                    changeScaleImagesStateInEditor(item.isState());
                    break;

                case DEFAULT_TAGS:
                    changeDefaultTagsStateInEditor();
                    break;

                case AUTOSAVE:
                    changeAutosaveStateInEditor();
                    break;

                case OPEN_APP_AFTER_SHARED:
                    changeOpenAppStateAfterSharedInEditor();
                    break;
            }
        }

        // Long presses do nothing on this screen.
        @Override
        public void onItemLongClickListener(SettingListItem item) {

        }
    };


    private void showChangeimageQualityDialog() {
        String[] items = getResources().getStringArray(R.array.qualities_arr_editor_settings);
        BaseDialogCompat.getIntance(getContext())
                .title(R.string.text_image_quality)
                .items(items)
                .itemsCallbackSingleChoice(getPresenter().getImageQualityIndex(), (materialDialog, view, which, charSequence) -> {
                    getPresenter().setImageQuality(which);
                    return true;
                })
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .show();
    }

    private void changeScaleImagesStateInEditor(boolean state) {
        getPresenter().changeScaleImagesState(state);
    }

    private void changeDefaultTagsStateInEditor() {
        getPresenter().changeDefaultTagsState();
    }

    private void changeAutosaveStateInEditor() {
        getPresenter().invertAutosaveStateOption();
    }

    private void changeOpenAppStateAfterSharedInEditor() {
        getPresenter().invertOpenAppStateAfterShared();
    }
}
