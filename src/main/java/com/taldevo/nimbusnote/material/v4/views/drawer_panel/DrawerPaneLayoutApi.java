/*
 * Sets the contract between a drawer-panel layout and the screen that uses it. The hosting
 * Activity provides a Behavior through Viewer, which supplies view ids and views and reacts to
 * panel changes, and may listen through Callbacks; the layout finds both by checking its context.
 */
package com.taldevo.nimbusnote.material.v4.views.drawer_panel;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.io.Serializable;

public interface DrawerPaneLayoutApi {
    void collapsePanel();

    void expandPanel();

    boolean isPanelExpanded();

    void setContentFragment(Fragment fragment);

    void setPanelFragment(Fragment fragment);

    void disablePanelScrollableOnView(View excludedView);

    void setBehavior(Behavior behavior);

    boolean onBackPressed(Class paneLayoutApiClass);

    /**
     * Each name is used both as a fragment tag and inside back stack entry names, to tell main
     * content (PANEL_1) from drawer content (PANEL_2).
     */
    enum TAG {
        PANEL_1,
        PANEL_2,
    }

    enum MODE implements Serializable {
        ENTER_FULL_SCREEN,
        EXIT_FULL_SCREEN,
        EXPANDED,
        COLLAPSED
    }

    interface Callbacks {
        void onPanelExpanded();

        void onPanelCollapsed();

        void inPanelFullScreen();

        void outPanelFullScreen();
    }

    interface FullScreen {
        void inPanelFullScreen();

        void outPanelFullScreen();

        boolean isPanelInFullScreen();

    }

    interface Viewer {
        Behavior getNimbusPaneLayoutBehavior();
    }

    /**
     * Device flags are computed once in the constructor from the Activity and kept for subclasses.
     */
    abstract class Behavior {
        protected Activity activity;
        protected boolean isTablet;
        protected boolean isLargeScreen;

        public Behavior(Activity activity) {
            this.activity = activity;
            // isTablet is true exactly when DeviceUtils.isSmartScreen reports false.
            this.isTablet = !DeviceUtils.isSmartScreen(activity);
            this.isLargeScreen = DeviceUtils.isLargeScreen(activity);
        }

        /**
         * Looks up views in the Activity's window, so the layout must already be set there.
         */
        protected View findViewById(int id) {
            return activity.findViewById(id);
        }

        protected boolean isTablet() {
            return isTablet;
        }

        protected boolean isLargeScreen() {
            return isLargeScreen;
        }

        public abstract boolean showTransparentScrim();

        public abstract void onMainContentChanged();

        public abstract void onPanelExpanded();

        public abstract void onPanelCollapsed();

        public abstract void inPanelFullScreen();

        public abstract void outPanelFullScreen();

        public abstract boolean isPanelInFullScreen();

        public abstract int getDrawerFrameId();

        public abstract View getDrawerView();

        public abstract int getMainContentViewId();

        public abstract View getMainContentView();

        public abstract int getMinContentViewWidth();

        public abstract int getMaxContentViewWidth();

    }
}
