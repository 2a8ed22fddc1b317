/*
 * Shows a one-row interface settings screen: a switch for round image previews in the notes list,
 * read from and written to App preferences. onCreateView only looks up the toolbar and container.
 * onActivityCreated then builds the SettingsListItemFactory before adding rows, so rows can only
 * be added after that call. The toolbar's back arrow finishes the host activity.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.account.Account;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.SettingsListItemFactory;
import com.taldevo.nimbusnote.utils.SettingListItem;

public class InterfaceFragment extends Fragment {

    private Toolbar toolbar;
    private LinearLayout llContainer;
    private SettingsListItemFactory itemFactory;

    public static InterfaceFragment newInstance() {
        InterfaceFragment fragment = new InterfaceFragment();
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_with_toolbar_material, null, false);
        initUI(rootView);
        return rootView;
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        llContainer = rootView.findViewById(R.id.ll_container);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        itemFactory = new SettingsListItemFactory(getActivity(), onItemListClick);
        initActionBar();
        updateListView();
    }

    private void updateListView() {
        // The switch starts from the stored preference. Its id 1 is the value onItemListClick
        // matches.
        addItem(new SettingListItem(1, getString(R.string.text_circle_preview_of_image), getString(R.string.text_circle_previews_in_notes_list), SettingListItem.TYPE.SWITCH_ITEM, isCirclePreviewViewMode()));
    }

    private View addItem(SettingListItem settingListItem) {
        View createdView = itemFactory.createItemView(settingListItem);
        llContainer.addView(createdView);
        return createdView;
    }

    private void initActionBar() {
        toolbar.setTitle(getString(R.string.text_interface));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Back navigation closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private boolean isCirclePreviewViewMode() {
        // Defaults to true, so round previews stay on until the user turns them off.
        return App.getAppPreferences().getBoolean("notes_list_view_circle_preview_view", true);
    }

    private void savePreviewModeState(boolean state) {
        // Updates the static Account flag and the same preference key that isCirclePreviewViewMode
        // reads, so reopening the screen shows the saved state.
        Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW = state;
        App.getAppPreferences().putBoolean("notes_list_view_circle_preview_view", Account.NOTES_LIST_CIRCLE_PREVIEW_VIEW);
    }

    private SettingsListItemFactory.OnItemListClick onItemListClick = new SettingsListItemFactory.OnItemListClick() {
        @Override
        public void onListItemClicked(SettingListItem item) {
            switch (item.getId()){
                case 1:
                    // item.isState() is the switch's new value after the toggle.
                    savePreviewModeState(item.isState());
                    break;
            }
        }
    };
}
