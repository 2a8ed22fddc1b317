/*
 * Declares the contract a drawer pane layout offers its host, plus the types the host supplies to
 * it. The host activity implements Viewer to hand over a Behavior, which names the content and
 * drawer containers, returns the drawer view, and reacts to expand, collapse and full-screen
 * changes. The host may also implement Callbacks to receive the same events. TAG values name the
 * two fragment slots.
 */
package co.lorretia.core.ui.view.drawer_panel;

import android.app.Activity;
import androidx.fragment.app.Fragment;
import android.view.View;

import co.lorretia.core.utils.DeviceUtils;

import java.io.Serializable;

public interface DrawerPaneLayoutApi {

    void disablePanelScrollableOnView(View scrollableView);

    void setContentFragment(Fragment fragment);

    void setPanelFragment(Fragment fragment);

    void collapsePanel();

    void expandPanel();

    boolean isPanelExpanded();

    void setBehavior(Behavior nimbusPaneLayoutBehavior);

    /**
     * PANEL_1 marks the main content slot and PANEL_2 the drawer panel; their names serve as
     * fragment tags and as substrings inside back stack entry names.
     */
    enum TAG {
        PANEL_1,
        PANEL_2
    }

    /**
     * aClass's simple name is matched against back stack entry names; the result tells whether the
     * back press was handled.
     */
    boolean onBackPressed(Class aClass);


    enum MODE implements Serializable{
        ENTER_FULL_SCREEN,
        EXIT_FULL_SCREEN,
        EXPANDED,
        COLLAPSED
    }

    interface Viewer {
        Behavior getNimbusPaneLayoutBehavior();
    }

    abstract class Behavior {
        protected Activity activity;
        protected boolean isTablet;
        protected boolean isLargeScreen;

        /**
         * Both screen flags are read once at construction; isTablet is the negation of
         * isSmartScreen.
         */
        public Behavior(Activity activity) {
            this.activity = activity;
            this.isTablet = !DeviceUtils.isSmartScreen(activity);
            this.isLargeScreen = DeviceUtils.isLargeScreen(activity);
        }

        protected View findViewById(int resId) {
            return activity.findViewById(resId);
        }

        protected boolean isTablet() {
            return isTablet;
        }

        protected boolean isLargeScreen() {
            return isLargeScreen;
        }

        public abstract void onMainContentChanged();

        public abstract View getDrawerView();

        public abstract View getMainContentView();

        public abstract int getMainContentViewId();

        public abstract int getDrawerFrameId();

        public abstract int getMaxContentViewWidth();

        public abstract int getMinContentViewWidth();

        public abstract boolean isPanelInFullScreen();

        public abstract void inPanelFullScreen();

        public abstract void outPanelFullScreen();

        /**
         * Read once when the layout is set up; true makes the drawer scrim transparent.
         */
        public abstract boolean showTransparentScrim();

        public abstract void onPanelCollapsed();

        public abstract void onPanelExpanded();

    }

    interface FullScreen {
        void inPanelFullScreen();

        void outPanelFullScreen();

        boolean isPanelInFullScreen();
    }


    interface Callbacks { //default callbacks

        void onPanelExpanded();

        void onPanelCollapsed();

        void inPanelFullScreen();

        void outPanelFullScreen();
    }
}
