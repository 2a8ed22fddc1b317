/*
 * Provides a base for fragments in a multi-panel host, where behaviour depends on the panel mode.
 * On view creation it takes the host's panel and toolbar interactions, asks RxPanelHelper for this
 * fragment's mode and picks the two toolbars for that mode. It turns off BaseFragment's loading
 * and runs its own after the activity is created, and runs it again when a MigrationManager event
 * arrives. Resume and pause update the panel flags, except for portrait tablet panel 1 while panel
 * 2 is shown. Host and toolbar references are dropped with the view.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments;

import ablack13.blackhole_core.interaction.OnBackPressedInteraction;
import ablack13.blackhole_core.mvp.BaseView;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.application.App;
import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;
import com.taldevo.nimbusnote.material.v4.db.migration.MigrationManager;
import com.taldevo.nimbusnote.material.v4.interactions.ActualToolbarsInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.MultiPanelInteraction;
import com.taldevo.nimbusnote.material.v4.interactions.PreloadContentInteraction;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper;
import com.taldevo.nimbusnote.material.v4.rx.RxPanelHelper.MODE;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

public abstract class BasePanelFragment<V extends BaseView, P extends BasePanelPresenter<V>>
        extends BaseFragment<V, P>
        implements BaseView, OnBackPressedInteraction {

    /**
     * Stays null if the mode lookup throws; a null mode fails every portrait panel-1 check and
     * takes the general path.
     */
    private MODE currentPanelMode;
    /**
     * Null when the host lacks MultiPanelInteraction and after onDestroyView; the lifecycle code
     * dereferences it only in portrait panel-1 mode.
     */
    private MultiPanelInteraction panelInteraction;
    private ActualToolbarsInteraction actualToolbarsInteraction;

    /**
     * Both stay null when the host lacks ActualToolbarsInteraction, since the lookup then fails
     * inside the try after the mode is already set.
     */
    protected ToolbarLayoutView toolbar1;
    protected ToolbarLayoutView toolbar2;

    /**
     * Start paused; onPanelPause and onPanelResume always set the two flags to opposite values.
     */
    private boolean onPanelResumed;
    private boolean onPanelPaused = true;

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // default method overriding
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        // Taken from getContext() on each view creation, so a retained fragment picks up a
        // recreated activity.
        if (getContext() instanceof MultiPanelInteraction) {
            panelInteraction = (MultiPanelInteraction) getContext();
        }

        if (getContext() instanceof ActualToolbarsInteraction) {
            actualToolbarsInteraction = (ActualToolbarsInteraction) getContext();
        }

        // A failed mode or toolbar lookup is printed and the view is still created; fields not
        // reached keep their earlier values.
        try {
            currentPanelMode = RxPanelHelper.getPanelMode(this);

            ToolbarLayoutView[] toolbars = actualToolbarsInteraction.getActualToolbarsByPanelMode(getPanelMode());
            // An array with fewer than two toolbars fails into the catch.
            toolbar1 = toolbars[0];
            toolbar2 = toolbars[1];
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // By this point super has shown the shadow unless UI is blocked, and has skipped its own
        // loading because isBaseLoadContentBlocked is true here.
        onViewCreated();
    }

    private void onViewCreated() {
        if (!App.isDbInitialized()) {
            App.initializeDB(getActivity().getApplicationContext());
        }

        // Example: in portrait panel 1 with panel 2 hidden, toolbar and content load fully; with
        // panel 2 shown, toolbars are untouched and content loads only if the subclass implements
        // PreloadContentInteraction and returns true.
        if (getPanelMode() == MODE.PORTRAIT_TABLET_PANEL_1) {
            boolean isPanel2Shown = getPanelInteraction().isPanel2Shown();

            if (!isPanel2Shown) {
                inflateToolbar();
                loadToolbarsData();
                loadContentData();
            } else {

                if (this instanceof PreloadContentInteraction && ((PreloadContentInteraction) this).isPreloadContent()) {
                    loadContentData();
                }
            }

        } else {
            // Here inflateToolbar is not called; this path relies on the call in
            // BaseFragment.onActivityCreated, which a migration event does not repeat.
            loadToolbarsData();
            loadContentData();
        }
    }

    @Override public void onResume() {
        super.onResume();

        if (currentPanelMode != MODE.PORTRAIT_TABLET_PANEL_1 || !getPanelInteraction().isPanel2Shown()) {
            onPanelResume();
        }
    }

    @Override public void onPause() {
        super.onPause();

        // Skips panel pause only for portrait tablet panel 1 while panel 2 covers it.
        if (currentPanelMode != MODE.PORTRAIT_TABLET_PANEL_1 || !getPanelInteraction().isPanel2Shown()) {
            onPanelPause();
        }
    }

    /**
     * Overrides should call super to keep both flags in step.
     */
    public void onPanelPause() {
        onPanelPaused = true;
        onPanelResumed = false;
    }

    public void onPanelResume() {
        onPanelResumed = true;
        onPanelPaused = false;
    }

    /**
     * The panel mode is kept; only references into the current host and its views are dropped.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();

        panelInteraction = null;
        actualToolbarsInteraction = null;
        toolbar1 = null;
        toolbar2 = null;
    }

    public MODE getPanelMode() {
        return currentPanelMode;
    }

    public void invalidateToolbar() {
        inflateToolbar();
        loadToolbarsData();
    }

    public void invalidateContent() {
        loadContentData();
    }

    /**
     * Example: panel 2 shown but not running, this fragment in panel 1, and the mode not
     * horizontal panel 1 gives true, so BaseFragment skips the toolbar shadow; any exception is
     * logged and counts as not blocked.
     */
    @Override public boolean isUiBlockedForUpdates() {

        boolean isUiBlocked = false;

        try {
            if (getPanelInteraction() != null) {
                boolean isDoubleFragmentPresentedOnPanel1 = getPanelInteraction().isPanel2Shown()
                                                                && !getPanelInteraction().isPanel2Running();

                boolean isThisIsPanel1Fragment = getPanelInteraction().isFragmentInPanel1(this);

                if (isDoubleFragmentPresentedOnPanel1 && isThisIsPanel1Fragment && getPanelMode() != MODE.HORIZONTAL_TABLET_PANEL_1) {
                    isUiBlocked = true;
                }
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return isUiBlocked;
    }

    @Override public void onSpecialEventCatch(Class mClass) {
        // Matched by class name; every other event class is ignored.
        if (mClass.getName().equals(MigrationManager.class.getName())) {
            onViewCreated();
        }
    }

    public MultiPanelInteraction getPanelInteraction() {
        return panelInteraction;
    }

    /**
     * Always true, so the load sequence in BaseFragment.onActivityCreated is skipped in favour of
     * the panel-aware one here.
     */
    @Override public boolean isBaseLoadContentBlocked() {
        return true;
    }

    protected ToolbarLayoutView getToolbar1() {
        return toolbar1;
    }

    protected ToolbarLayoutView getToolbar2() {
        return toolbar2;
    }
}
