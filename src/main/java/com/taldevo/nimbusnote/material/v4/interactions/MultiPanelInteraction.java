/*
 * Contract for a host that places Fragments in two panels. It offers setters with and without
 * animation, one call that sets both panels, getters, checks of which panel holds a fragment, and
 * show or hide control of panel 2. Nested interfaces let a fragment mark panel-1 fullscreen use,
 * either as a plain marker or through isNeedFullScreenMode.
 */
package com.taldevo.nimbusnote.material.v4.interactions;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;

import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;

public interface MultiPanelInteraction {
    void setPanel1(@NonNull Fragment fragment);

    void setPanel1(Fragment fragment, boolean isAnimated);

    void setPanel2(Fragment fragment);

    void setPanel2(Fragment fragment, boolean isAnimated);

    void setTwoPanels(BaseFragment panel1, BaseFragment panel2);


    Fragment getPanel1();
    Fragment getPanel2();

    boolean isPanel2Running();

    boolean isPanel2Shown();

    void showPanel2();
    void hidePanel2();

    enum TAG {
        PANEL_1,
        PANEL_2,
    }

    interface FullscreenPanel1 {
    }

    interface FullscreenOptionalPanel1 {
        boolean isNeedFullScreenMode();
    }

    boolean isFragmentInPanel1(Fragment fragment);
    boolean isFragmentInPanel2(Fragment fragment);
}
