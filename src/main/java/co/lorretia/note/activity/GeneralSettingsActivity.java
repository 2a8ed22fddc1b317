/*
 * Shows the general settings screen in a panels activity. The resource-id overrides point the base
 * class at this layout's panels, toolbars and shadow. onCreate puts GeneralSettingsFragment into
 * panel one unless an added fragment is already there. A back press the base class leaves
 * unhandled finishes the activity.
 */
package co.lorretia.note.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;

import co.lorretia.nimbusnote.activities.base.PanelsActivity;
import co.lorretia.note.fragment.settings.GeneralSettingsFragment;

public class GeneralSettingsActivity extends PanelsActivity {

    /**
     * Both additional toolbars and the second toolbar return the toolbar1 id, so every toolbar
     * lookup resolves to the same view.
     */
    @Override
    public int getAdditionalToolbar1ResId() {
        return getToolbar1ResId();
    }

    @Override
    public int getAdditionalToolbar2ResId() {
        return getToolbar1ResId();
    }

    @Override
    public int getFramePanel1ResId() {
        return com.bvblogic.nimbusnote.R.id.fl_panel_1;
    }

    @Override
    public int getFramePanel2ResId() {
        return com.bvblogic.nimbusnote.R.id.fl_panel_2;
    }

    @Override
    public int getLayoutResId() {
        return com.bvblogic.nimbusnote.R.layout.experimental_v4_activity_general_settings;
    }

    @Override
    public int getOuterPanel1LayoutResId() {
        return com.bvblogic.nimbusnote.R.id.ll_panel_1;
    }

    @Override
    public int getOuterPanel2LayoutResId() {
        return com.bvblogic.nimbusnote.R.id.ll_panel_2;
    }

    @Override
    public int getToolbar1ResId() {
        return com.selvotro.cropper.R.id.toolbar1;
    }

    @Override
    public int getToolbar2ResId() {
        return getToolbar1ResId();
    }

    @Override
    public int getToolbarContainerResId() {
        return com.selvotro.cropper.R.id.toolbar_container;
    }

    @Override
    public int getToolbarShadowResId() {
        return com.bvblogic.nimbusnote.R.id.fl_shadow;
    }

    /**
     * Nothing else is stacked behind settings, so an unhandled back press just closes this
     * activity.
     */
    @Override
    public void onBackPressedNotHandled() {
        getActivity().finish();
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGeneralSettingFragment();
    }

    /**
     * The check keeps a second settings fragment from being added when panel one already holds an
     * added fragment, for example after the activity is recreated.
     */
    private void loadGeneralSettingFragment() {
        if (getPanel1() == null || !getPanel1().isAdded()) {
            setPanel1(GeneralSettingsFragment.newInstance());
        }
    }

}
