/*
 * A drawer pane behavior that never reports full-screen mode and shows no transparent scrim. When
 * the panel expands, it narrows the main content to a minimum width. When the panel collapses, it
 * widens the content back to match parent. The full-screen and content-change callbacks do
 * nothing.
 */
package com.taldevo.nimbusnote.material.v4.views.deprecated_nimbus_pane_layout;

import co.lorretia.core.utils.DeviceUtils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.bartoszlipinski.viewpropertyobjectanimator.ViewPropertyObjectAnimator;
import com.bvblogic.nimbusnote.R;
import co.lorretia.core.ui.view.drawer_panel.DrawerPaneLayoutApi;

public class Deprecated_NoTransparentScrimTabletPortPaneBehavior extends DrawerPaneLayoutApi.Behavior {

    public Deprecated_NoTransparentScrimTabletPortPaneBehavior(Activity activity) {
        super(activity);
    }

    @Override
    public boolean isPanelInFullScreen() {
        return false;
    }

    @Override
    public void inPanelFullScreen() {

    }

    @Override
    public void outPanelFullScreen() {

    }

    @Override
    public void onMainContentChanged() {

    }

    @Override
    public boolean showTransparentScrim() {
        return false;
    }

    @Override
    public int getMinContentViewWidth() {
        // 360 dp is converted with the screen density, plus one pixel; at density 2.0 this gives
        // 720 + 1 = 721 px.
        int minDp = 360;
        float d = DeviceUtils.getDensity(activity);
        int px = (int) (minDp * d);
        return px + 1;
    }

    @Override
    public int getMaxContentViewWidth() {
        return ViewGroup.LayoutParams.MATCH_PARENT;
    }

    @Override
    public View getDrawerView() {
        return findViewById(R.id.drawer_view);
    }

    @Override
    public View getMainContentView() {
        return findViewById(R.id.ll_panel_1);
    }

    @Override
    public int getMainContentViewId() {
        return R.id.fl_first_panel_container;
    }

    @Override
    public int getDrawerFrameId() {
        return R.id.fl_detail_container;
    }

    @Override
    public void onPanelExpanded() {
        // Waits 150 ms, then narrows the main content to the minimum width over 150 ms.
        getMainContentView().postDelayed(() -> {
            ViewPropertyObjectAnimator.animate(getMainContentView())
                    .setDuration(150)
                    .width(getMinContentViewWidth())
                    .start();
        }, 150);
    }

    @Override
    public void onPanelCollapsed() {
        // Queued with post and given zero duration, so the width returns to match parent at once,
        // with no visible animation.
        getMainContentView().post(() -> {
            ViewPropertyObjectAnimator.animate(getMainContentView()).setDuration(0)
                    .width(getMaxContentViewWidth())
                    .start();
        });
    }
}
