/*
 * Adapts a MyDrawerLayout drawer to the SlidePaneLayoutView contract. Expand, collapse and isOpen
 * act on the single drawer view passed in. Drawer listener callbacks are forwarded to the viewer,
 * and open and close are also posted on the Bus as IDrawerStateChange events. The layout and the
 * drawer view are both held weakly.
 */
package co.lorretia.note.view.drawer_pane_layout.impl;

import android.view.View;

import co.lorretia.core.bus.Bus;
import co.lorretia.note.view.MyDrawerLayout;
import co.lorretia.note.view.drawer_pane_layout.ISlidePaneLayout;
import co.lorretia.note.view.drawer_pane_layout.SlidePaneLayoutView;
import co.lorretia.note.view.interfaces.IDrawerStateChange;

import java.lang.ref.WeakReference;

public class DrawerLayoutPanelViewImpl extends SlidePaneLayoutView {
	private WeakReference<MyDrawerLayout> drawerLayout;
	private WeakReference<View> drawerView;

	public DrawerLayoutPanelViewImpl(MyDrawerLayout drawerLayout, View drawerView, ISlidePaneLayout viewer) {
		super(viewer);
		this.drawerLayout = new WeakReference<>(drawerLayout);

		this.drawerView = new WeakReference<>(drawerView);

		// Registered once, at construction. Slide offsets reach the viewer unchanged.
		drawerLayout.addDrawerListener(new MyDrawerLayout.DrawerListener() {
			@Override
			public void onDrawerSlide(View drawerView, float slideOffset) {
				getViewer().onPaneSlide(slideOffset);
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getViewer().onPaneExpanded();
				Bus.post(new IDrawerStateChange.Event(IDrawerStateChange.Event.STATE.EXPANDED));
			}

			@Override
			public void onDrawerClosed(View drawerView) {
				getViewer().onPaneCollapsed();
				Bus.post(new IDrawerStateChange.Event(IDrawerStateChange.Event.STATE.COLLAPSED));
			}

			@Override
			public void onDrawerStateChanged(int newState) {

			}
		});

		// If the drawer is already open 500 ms after construction, the viewer is sent
		// onPaneSlide(1f). That is the value a fully opened drawer reports, so the viewer matches
		// the open state without waiting for a slide event.
		if (getViewer() != null) {
			DrawerLayoutPanelViewImpl impl = this;
			getLayout().postDelayed(() -> {
				if (impl.isOpen()) {
					impl.getLayout().post(() -> impl.getViewer().onPaneSlide(1f));
				}
			}, 500);
		}
	}

	@Override
	public boolean isOpen() {
		return getLayout().isDrawerOpen(getDrawerView());
	}

	@Override
	public void expand() {
		getLayout().openDrawer(getDrawerView());
	}

	@Override
	public void collapse() {
		getLayout().closeDrawer(getDrawerView());
	}

	/**
	 * The covariant return type lets this class call drawer methods without a cast. It returns
	 * null once the layout has been collected.
	 */
	@Override
	public MyDrawerLayout getLayout() {
		return drawerLayout.get();
	}

	@Override
	public void setExcludeViewScroll(View v) {
		getLayout().setExcludedViewForScrollBehavior(v);
	}

	private View getDrawerView() {
		return drawerView.get();
	}
}
