/*
 * Base class for pane controllers that keep their ISlidePaneLayout viewer in a WeakReference.
 * Subclasses open, close and query a concrete layout and report back to that viewer.
 */
package co.lorretia.note.view.drawer_pane_layout;

import android.view.View;

import java.lang.ref.WeakReference;

public abstract class SlidePaneLayoutView<T extends ISlidePaneLayout> {
	private WeakReference<T> viewer;

	public SlidePaneLayoutView(T viewer){
		this.viewer = new WeakReference<>(viewer);
	}

	/**
	 * Returns null once the viewer has been garbage collected.
	 */
	protected T getViewer(){
		return viewer.get();
	}

	public abstract void expand();
	public abstract void collapse();
	public abstract boolean isOpen();

	public abstract View getLayout();

	public abstract void setExcludeViewScroll(View v);
}
