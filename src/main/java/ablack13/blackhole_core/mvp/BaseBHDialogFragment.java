/*
 * Binds Mosby's dialog-fragment base to views of type BaseView, adding nothing.
 */
package ablack13.blackhole_core.mvp;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;

public abstract class BaseBHDialogFragment<V extends BaseView, P extends MvpPresenter<V>> extends MvpDialogFragment<V, P> {
}
