/*
 * Search screen that puts a SearchResultFragment into fl_panel_1 and a SearchOptionsFragment into
 * fl_panel_2, and controls a DrawerLayout on its END edge. onCreate inflates the layout, finds the
 * drawer, and adds each fragment under its tag only when none is attached yet. The toggle,
 * collapse and open calls all act on drawerLayout after a 10 ms delay. Back hides the keyboard
 * before the default handling.
 */
package com.taldevo.nimbusnote.material.v4.ui.activities;

import ablack13.blackhole_core.utils.KeyboardHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.bvblogic.nimbusnote.R;
import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.core.NimbusActivity;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.DrawerStateChangeInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.OneToolbarInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.ui.fragments.search.options.SearchOptionsFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.search.result.SearchResultFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

public class SearchActivity extends NimbusActivity
        implements OneToolbarInteraction, ActualToolbarsInteraction, DrawerStateChangeInteraction {

    /**
     * Null if the layout has no drawer_layout; every drawer method checks it before use.
     */
    private DrawerLayout drawerLayout;

    public static Intent getStartIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected boolean isTranslucentActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v4_activity_search);
        initUI();
        setupSearchResultFragment();
        setupSearchOptionFragment();
    }

    private void initUI() {
        drawerLayout = findViewById(R.id.drawer_layout);
    }

    private void setupSearchResultFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("panel_1");
        // Adds nothing when a fragment under the tag is already attached, for example one restored
        // after recreation; a fragment that is found but not added is replaced.
        if (fragment == null || !fragment.isAdded()) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_panel_1, SearchResultFragment.newInstance(), "panel_1")
                        .commitAllowingStateLoss();
            } catch (IllegalArgumentException | IllegalStateException e) {
                // The failure is reported to Crashlytics and printed, and the panel stays empty.
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }

    private void setupSearchOptionFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("panel_2");
        // Same guard as the result panel, applied to the "panel_2" tag.
        if (fragment == null || !fragment.isAdded()) {
            try {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_panel_2, SearchOptionsFragment.newInstance(), "panel_2")
                        .commitAllowingStateLoss();
            } catch (IllegalArgumentException | IllegalStateException e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }


    @Override
    public ToolbarLayoutView getToolbar1() {
        return (ToolbarLayoutView) findViewById(R.id.toolbar1);
    }

    @Override
    public View getOneToolbarContainer() {
        return findViewById(R.id.toolbar_container);
    }

    @Override
    public ToolbarLayoutView[] getActualToolbarsByPanelMode(RxPanelHelper.MODE mode) {
        // A single-entry array, whatever the mode.
        return new ToolbarLayoutView[]{getToolbar1()};
    }

    @Override
    public void onBackPressed() {
        // The soft keyboard is hidden before the default back handling runs.
        KeyboardHelper.hide(this);
        super.onBackPressed();
    }

    @Override
    public void changeDrawerLayoutState() {
        // Toggles the END drawer based on its current state; both branches act after the 10 ms
        // delay below.
        if (isDrawerOpen()) {
            collapseDrawer();
        } else {
            openDrawer();
        }
    }

    @Override
    public void collapseDrawer() {
        if (drawerLayout != null) {
            // Closes after a 10 ms delay on the view's queue rather than at once, so isDrawerOpen
            // still reports open until the posted call runs.
            drawerLayout.postDelayed(() -> drawerLayout.closeDrawer(Gravity.END), 10L);
        }
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.END);
    }

    private void openDrawer() {
        if (drawerLayout != null) {
            // Opens the END drawer after the same 10 ms delay used by collapseDrawer.
            drawerLayout.postDelayed(() -> drawerLayout.openDrawer(Gravity.END), 10L);
        }
    }
}
