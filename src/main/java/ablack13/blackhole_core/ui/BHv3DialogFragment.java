/*
 * Dialog-fragment base that inflates the subclass's layout, passes it to initUI and drives a list
 * of lifecycle observers from the fragment lifecycle. Observers become active on resume, inactive
 * on pause and destroyed when the view goes, but they stay in the list. isFirstCreated is set in
 * onCreate and cleared in onDestroyView, which lets onCreateAnimation skip enter animations once a
 * view has been rebuilt.
 */
package ablack13.blackhole_core.ui;

import ablack13.blackhole_core.R;
import ablack13.blackhole_core.lifecycle.ILifecycleObservable;
import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.mvp.BaseBHDialogFragment;
import ablack13.blackhole_core.mvp.BasePresenter;
import ablack13.blackhole_core.mvp.BaseView;
import ablack13.blackhole_core.utils.DeviceUtils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Base dialog fragment with lifecycle observers and some logic for phone/tablet
 *
 */

public abstract class BHv3DialogFragment<V extends BaseView, P extends BasePresenter<V>> extends BaseBHDialogFragment<V, P>
    implements LifecycleOwner {

  protected boolean isFirstCreated;
  private List<ILifecycleObservable> lifecycleObservableList = new ArrayList<>();

  @Override
  public void registerLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    // A new observer is activated at once, even if the fragment is paused; the next onPause or
    // onResume brings it into line.
    lifecycleObservable.onActive();
    // Duplicates are not checked: adding twice doubles each callback, and one unregister removes
    // only one entry.
    lifecycleObservableList.add(lifecycleObservable);
  }

  @Override
  public void unregisterLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    lifecycleObservable.onInactive();
    lifecycleObservable.onDestroy();
    // The observer is deactivated and destroyed before it is removed.
    lifecycleObservableList.remove(lifecycleObservable);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isFirstCreated = true;
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
    final View rootView = inflater.inflate(getLayoutRes(), container, false);
    initUI(rootView);
    return rootView;
  }

  @Override
  public void onResume() {
    super.onResume();
    for (ILifecycleObservable lifecycleObservable : lifecycleObservableList) {
      lifecycleObservable.onActive();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    for (ILifecycleObservable lifecycleObservable : lifecycleObservableList) {
      lifecycleObservable.onInactive();
    }
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The retain choice is applied again each time the activity is created.
    setRetainInstance(isNeedRetainInstance());
  }

  @Override public void onDestroyView() {
    // Observers are destroyed but kept, so a rebuilt view's onResume activates the same ones
    // again.
    for (ILifecycleObservable lifecycleObservable : lifecycleObservableList) {
      lifecycleObservable.onDestroy();
    }
    super.onDestroyView();
    // A retained fragment skips onCreate when its view is rebuilt, so the flag stays false from
    // then on.
    isFirstCreated = false;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // First show on a phone: isFirstCreated true and not large, so it animates. Entering after a
    // view rebuild, or any transition on a large screen, uses fragment_none; exits on a phone
    // still animate.
    boolean isNeedAnimate = !(!isFirstCreated && enter || DeviceUtils.isLargeScreen(getContext()));
    return isNeedAnimate ? super.onCreateAnimation(transit, enter, nextAnim) :
        AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_none);
  }

  public abstract int getLayoutRes();

  protected abstract boolean isNeedRetainInstance();

  public abstract void initUI(View rootView);
}
