/*
 * Binds Mosby's MvpFragment to views of type BaseView, adding no members.
 */
package ablack13.blackhole_core.mvp;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

public abstract class BaseBHFragment<V extends BaseView, P extends MvpPresenter<V>> extends MvpFragment<V, P> {
}
