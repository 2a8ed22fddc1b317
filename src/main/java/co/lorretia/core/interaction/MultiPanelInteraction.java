/*
 * Declares the contract for an activity that hosts two fragment panels. It adds to the one-panel
 * contract a second panel that can be set, optionally animated, shown, hidden and checked.
 */
package co.lorretia.core.interaction;

import androidx.fragment.app.Fragment;

public interface MultiPanelInteraction extends OnePanelInteraction {

    Fragment getPanel2();
    void setPanel2(Fragment fragment);
    void setPanel2(Fragment fragment, boolean needAnimate);
    boolean isFragmentInPanel2(Fragment fragment);

    void setTwoPanels(Fragment panel1, Fragment panel2);

    boolean isPanel2Shown();
    boolean isPanel2Running();
    void showPanel2();
    void hidePanel2();

    /**
     * RxPanelHelper looks for PANEL_2's name inside a fragment's tag.
     */
    enum TAG {PANEL_1, PANEL_2}

    interface FullscreenPanel1 {}
    interface FullscreenOptionalPanel1 {boolean isNeedFullScreenMode();}
}
