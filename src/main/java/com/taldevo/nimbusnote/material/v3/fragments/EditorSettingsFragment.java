/*
 * Shows the editor settings screen: a toolbar whose back arrow finishes the host activity, and a
 * single two-line row for image quality. The preference "image_quality_level" holds an integer. A
 * choice index i is stored as (i+1)*20, and reading reverses this, with any value not divisible by
 * 20 shown as index 3. onActivityCreated builds the row factory, toolbar, labels, row and subtext
 * in that order, because each step reads fields set by the one before it. Tapping the row opens a
 * single-choice dialog, and the pick updates both the row's subtext and the preference.
 */
package com.taldevo.nimbusnote.material.v3.fragments;

import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v3.utils.SettingsListItemFactory;
import co.lorretia.core.utils.ThemeUtils;
import com.taldevo.nimbusnote.utils.SettingListItem;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link EditorSettingsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class EditorSettingsFragment extends Fragment {

    /**
     * Both views are looked up in initUI from the inflated layout, so they are null until
     * onCreateView has run.
     */
    private Toolbar toolbar;
    private LinearLayout llContainer;

    /**
     * Five quality labels ordered from low to maximum; an array position doubles as the quality
     * index used in preferences and in the dialog.
     */
    private String[] items;
    private SettingsListItemFactory itemFactory;

    /**
     * The quality row is kept so its subtext can be rewritten after the user picks a new value.
     */
    private View imageQualityListItemView;

    /**
     * Dispatches on the item id; 1 is the id given to the quality row in updateListView, and other
     * ids do nothing.
     */
    private SettingsListItemFactory.OnItemListClick onItemListClick = new SettingsListItemFactory.OnItemListClick() {
        @Override
        public void onListItemClicked(SettingListItem item) {
            switch (item.getId()){
                case 1:
                    showImageQualityChooseDialog();
                    break;
            }
        }
    };

    public static EditorSettingsFragment newInstance() {
        EditorSettingsFragment fragment = new EditorSettingsFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the returned root gets no layout params from the
        // container.
        View rootView = inflater.inflate(R.layout.fragment_settings_with_toolbar_material, null, false);
        initUI(rootView);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The factory needs the activity, so it is built here and not in onCreateView.
        itemFactory = new SettingsListItemFactory(getActivity(), onItemListClick);
        initActionBar();
        initQualityDialogItems();

        // The row is created showing items[0]; the next line replaces that with the stored level,
        // so items must already be filled.
        updateListView();
        changeImageQualityItemSubtext(getImageQualityIndex());
    }


    /**
     * Maps the stored value to a label index: the default 60 gives remainder 0 and 60/20-1 = 2
     * (high), while 50 leaves remainder 10 and becomes 3.
     */
    private int getImageQualityIndex() {
        int qualityValue = getImageQualityValueFromPreferences();
        //for values like 50, 30
        if (qualityValue % 20 > 0) {
            qualityValue = 3;
        } else {
            qualityValue = qualityValue / 20 - 1;
        }
        return qualityValue;
    }

    private int getImageQualityValueFromPreferences(){
        // Returns 60 when nothing has been saved yet.
        return App.getAppPreferences().getInt("image_quality_level", 60);
    }

    /**
     * which indexes items, so it must be between 0 and 4.
     */
    private void changeImageQualityItemSubtext(int which) {
        //change item subtext
        ((TextView) imageQualityListItemView.findViewById(R.id.tv_subtext)).setText(items[which]);
    }

    private void updateListView() {
        imageQualityListItemView = addItem(new SettingListItem(1,
                        getString(R.string.text_image_quality),
                        items[0],
                        SettingListItem.TYPE.TWO_LINE));
    }

    private void initQualityDialogItems() {
        items = new String[]{getString(R.string.text_image_quality_low), getString(R.string.text_image_quality_medium),
                getString(R.string.text_image_quality_high), getString(R.string.text_image_quality_very_high),
                getString(R.string.text_image_quality_maximum)};
    }

    private View addItem(SettingListItem settingListItem) {
        View createdView = itemFactory.createItemView(settingListItem);
        llContainer.addView(createdView);
        return createdView;
    }

    private void initUI(View rootView) {
        toolbar = rootView.findViewById(R.id.toolbar);
        llContainer = rootView.findViewById(R.id.ll_container);
    }

    private void initActionBar() {
        toolbar.setTitle(getString(R.string.text_editor_settings));
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_light_24px);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });
    }

    private void showImageQualityChooseDialog() {
        // The dialog theme follows the app's dark or light setting.
        Theme theme = ThemeUtils.isDarkTheme()? Theme.DARK : Theme.LIGHT;

        new MaterialDialog.Builder(getActivity())
                .theme(theme)
                .title(getString(R.string.text_image_quality))
                .items(items)
                .itemsCallbackSingleChoice(getImageQualityIndex(), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog materialDialog, View view, int which, CharSequence charSequence) {
                        changeImageQualityItemSubtext(which);
                        saveImageQualityValueINPreferences(which);
                        return true;
                    }
                })
                .positiveText(getString(R.string.text_ok_change_tags_activity))
                .negativeText(getString(R.string.text_cancel))
                .show();
    }

    /**
     * Stores index 0 as 20 and index 4 as 100; getImageQualityIndex turns 100 back into 100/20-1 =
     * 4.
     */
    private void saveImageQualityValueINPreferences(int which){
        App.getAppPreferences().putInt("image_quality_level", (which + 1) * 20);
    }
}
