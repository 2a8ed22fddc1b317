/*
 * View contract joining Mosby's MvpView with lifecycle observer registration and a callback for
 * special events.
 */
package ablack13.blackhole_core.mvp;

import ablack13.blackhole_core.lifecycle.LifecycleOwner;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface BaseView extends MvpView, LifecycleOwner {

  void onSpecialEventCatch(Class source);
}
