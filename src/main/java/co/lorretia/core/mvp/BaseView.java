/*
 * MVP view contract that is also a lifecycle owner and catches special events.
 */
package co.lorretia.core.mvp;

import co.lorretia.core.lifecycle.LifecycleOwner;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface BaseView extends MvpView, LifecycleOwner {
    void onSpecialEventCatch(Class sourceClass);
}
