/*
 * Adapts a MySlidingPaneLayout to SlidePaneLayoutView. Opens and closes go straight to the viewer,
 * with no Bus event, unlike the drawer wrapper. Slide offsets pass through an RxJava chain that
 * starts on a new thread and delivers on the Android main thread, so onPaneSlide runs later, not
 * inside the layout's slide callback. As in the drawer wrapper, a check 500 ms after construction
 * reports a slide of 1f if the pane is already open.
 */
package com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.impl;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.support.v4.widget.MySlidingPaneLayout;
import android.view.View;

import com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.SlidePaneLayoutContract;
import com.taldevo.nimbusnote.material.v4.ui.views.drawer_pane_layout.SlidePaneLayoutView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class SlidingLayoutPanelViewImpl extends SlidePaneLayoutView {

    private WeakReference<MySlidingPaneLayout> layout;

    /**
     * Both widths are read once, in the constructor, and are not updated if the screen changes.
     * screenWidth is the first value from DeviceUtils.getScreenSizeValues(), and minPanelWidth is
     * 432 dp in pixels.
     */
    private int screenWidth;
    private int minPanelWidth;

    public SlidingLayoutPanelViewImpl(MySlidingPaneLayout layout, SlidePaneLayoutContract viewer) {
        super(viewer);
        this.layout = new WeakReference<>(layout);

        screenWidth = DeviceUtils.getScreenSizeValues()[0];
        minPanelWidth = DeviceUtils.getRealPixelsFromDp(432);

        getLayout().setPanelSlideListener(new MySlidingPaneLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                // Each slide event creates its own Observable and thread hop, so during a fast
                // drag several deliveries can be waiting on the main thread at once.
                Observable.just(view.getRight())
                        .subscribeOn(Schedulers.newThread())
                        .map(panelWidth -> ((panelWidth - screenWidth) + minPanelWidth))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(offsetX -> {
                            // The viewer gets the raw offset v captured from this slide event, not
                            // the value computed in the chain.
                            getViewer().onPaneSlide(v);
                        });

            }

            @Override
            public void onPanelOpened(View view) {
                getViewer().onPaneExpanded();
            }

            @Override
            public void onPanelClosed(View view) {
                getViewer().onPaneCollapsed();
            }
        });

        // This runs only when a viewer exists at construction. The nested post delivers the full
        // slide on a message after the open check.
        if(getViewer() != null) {
            getLayout().postDelayed(() -> {
                if (getLayout().isOpen()) {
                    getLayout().post(() -> getViewer().onPaneSlide(1f));
                }
            }, 500);
        }
    }

    @Override
    public boolean isOpen() {
        return getLayout().isOpen();
    }

    @Override
    public void collapse(){
        getLayout().closePane();
    }

    @Override
    public void expand(){
        getLayout().openPane();
    }

    @Override
    public MySlidingPaneLayout getLayout() {
        // Returns null once the layout has been garbage collected.
        return layout != null ? layout.get() : null;
    }

    @Override
    public void setExcludeViewScroll(View excludeView) {
        getLayout().setExcludedViewForScrollBehavior(excludeView);
    }
}
