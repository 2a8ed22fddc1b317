/*
 * Non-translucent panel activity that supplies its settings layout and the view ids for two
 * panels, their frames, toolbars and shadow, then shows a GeneralSettingsFragment in panel 1.
 * Every toolbar id getter after the first returns toolbar1, so all panels share one toolbar. When
 * back is not handled elsewhere, the activity finishes.
 */
package com.taldevo.nimbusnote.material.v4.ui.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.ui.fragments.settings.GeneralSettingsFragment;

public class GeneralSettingsActivity extends BasePanelActivity {

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.experimental_v4_activity_general_settings;
    }

    @Override
    public int getOuterPanel1LayoutResId() {
        return R.id.ll_panel_1;
    }

    @Override
    public int getOuterPanel2LayoutResId() {
        return R.id.ll_panel_2;
    }

    @Override
    public int getFramePanel1ResId() {
        return R.id.fl_panel_1;
    }

    @Override
    public int getFramePanel2ResId() {
        return R.id.fl_panel_2;
    }

    @Override
    public int getToolbar1ResId() {
        return R.id.toolbar1;
    }

    @Override
    public int getToolbar2ResId() {
        // Delegates to getToolbar1ResId, as the additional toolbar getters below also do.
        return getToolbar1ResId();
    }

    @Override
    public int getAdditionalToolbar1ResId() {
        return getToolbar1ResId();
    }

    @Override
    public int getAdditionalToolbar2ResId() {
        return getToolbar1ResId();
    }

    @Override
    public int getToolbarContainerResId() {
        return R.id.toolbar_container;
    }

    @Override
    public void onBackPressedNotHandled() {
        getActivity().finish();
    }

    @Override
    public int getToolbarShadowResId() {
        return R.id.fl_shadow;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadGeneralSettingFragment();
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //      PRIVATE   ////////////////////////////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////////////////////////


    private void loadGeneralSettingFragment() {
        Fragment fragment = getPanel1();

        // A panel 1 fragment that already exists and is added is kept, which avoids stacking a
        // second settings fragment after recreation; a missing or unattached one is replaced with
        // a new instance.
        if (fragment == null || !fragment.isAdded()) {
            setPanel1(GeneralSettingsFragment.newInstance());
        }
    }
}
