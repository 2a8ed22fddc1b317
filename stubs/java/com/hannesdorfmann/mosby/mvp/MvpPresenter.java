// Stand-in: Mosby 2's MvpPresenter (see MvpView for why).
package com.hannesdorfmann.mosby.mvp;

/**
 * A presenter bound to one view at a time.
 */
public interface MvpPresenter<V extends MvpView> {

    void attachView(V view);

    /**
     * @param retainInstance true while the view's fragment is kept across a configuration change
     */
    void detachView(boolean retainInstance);
}
