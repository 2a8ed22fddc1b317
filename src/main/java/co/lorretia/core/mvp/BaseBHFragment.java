/*
 * Fragment base tying a BaseView view type to its Mosby MvpPresenter.
 */
package co.lorretia.core.mvp;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

public abstract class BaseBHFragment<V extends BaseView, P extends MvpPresenter<V>> extends MvpFragment<V, P> {

}
