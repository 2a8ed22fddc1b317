/*
 * Adapts a MySlidingPaneLayout to the SlidePaneLayoutView contract by mapping expand, collapse and
 * isOpen onto openPane, closePane and isOpen. Panel slide, open and close callbacks are forwarded
 * to the viewer. The layout is held weakly. Screen width and a 432 dp minimum panel width are read
 * once, at construction, and are not refreshed afterwards.
 */
package co.lorretia.note.view.drawer_pane_layout.impl;

import android.annotation.SuppressLint;
import android.view.View;

import co.lorretia.core.utils.DeviceUtils;
import co.lorretia.note.view.MySlidingPaneLayout;
import co.lorretia.note.view.drawer_pane_layout.ISlidePaneLayout;
import co.lorretia.note.view.drawer_pane_layout.SlidePaneLayoutView;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;

public class SlidingLayoutPanelViewImpl extends SlidePaneLayoutView {
	private WeakReference<MySlidingPaneLayout> layout;
	/**
	 * Screen width in pixels, taken from index 0 of the device size values.
	 */
	int screenWidth;
	int minPanelWidth;

	public SlidingLayoutPanelViewImpl(MySlidingPaneLayout layout, ISlidePaneLayout viewer) {
		super(viewer);
		this.layout = new WeakReference<>(layout);
		screenWidth = DeviceUtils.getScreenSizeValues()[0];
		minPanelWidth = DeviceUtils.getRealPixelsFromDp(432);

		getLayout().setPanelSlideListener(
				new MySlidingPaneLayout.PanelSlideListener() {
					@SuppressLint("CheckResult")
					@Override
					public void onPanelSlide(View panel, float slideOffset) {
						// The panel's right edge is mapped on a new thread, and the viewer is then
						// called on the main thread. As a result, onPaneSlide arrives
						// asynchronously, after this layout callback has already returned, and it
						// receives the raw slideOffset.
						Observable.just(panel.getRight())
								.subscribeOn(Schedulers.newThread())
								.map((panelWidth)->panelWidth - screenWidth + minPanelWidth)
								.observeOn(AndroidSchedulers.mainThread())
								.subscribe((offsetX) -> getViewer().onPaneSlide(slideOffset));
					}

					@Override
					public void onPanelOpened(View panel) {
						getViewer().onPaneExpanded();
					}

					@Override
					public void onPanelClosed(View panel) {
						getViewer().onPaneCollapsed();
					}
				});

		// If the pane is already open 500 ms after construction, the viewer is sent a full slide
		// offset of 1. This brings it in line with the open state without waiting for a slide
		// event.
		if (getViewer() != null) {
			SlidingLayoutPanelViewImpl impl = this;
			getLayout().postDelayed(() -> {
				if (impl.getLayout().isOpen()) {
					impl.getLayout().post(() -> impl.getViewer().onPaneSlide(1f));
				}
			}, 500);
		}
	}

	@Override
	public boolean isOpen() {
		return getLayout().isOpen();
	}

	@Override
	public void expand() {
		getLayout().openPane();
	}

	@Override
	public void collapse() {
		getLayout().closePane();
	}

	@Override
	public MySlidingPaneLayout getLayout() {
		// Returns null when the layout has been collected, and callers here use the result
		// directly.
		return layout != null? layout.get(): null;
	}

	@Override
	public void setExcludeViewScroll(View v) {
		getLayout().setExcludedViewForScrollBehavior(v);
	}
}
