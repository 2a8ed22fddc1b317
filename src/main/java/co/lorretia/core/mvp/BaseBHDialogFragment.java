/*
 * Dialog-fragment base binding a BaseView-typed view to its Mosby presenter.
 */
package co.lorretia.core.mvp;

import com.hannesdorfmann.mosby.mvp.MvpPresenter;

public abstract class BaseBHDialogFragment<V extends BaseView, P extends MvpPresenter<V>> extends MvpDialogFragment<V, P>  {}
