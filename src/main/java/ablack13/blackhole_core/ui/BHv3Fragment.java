/*
 * Fragment base that inflates the subclass's layout, casts its host context to
 * DeviceInfoInteraction and calls initUI once the activity is created. It drives registered
 * lifecycle observers: active on resume, inactive on pause and destroyed with the view, while
 * keeping them listed. Animation choices read the host's large-screen and ignore flags together
 * with isFirstCreated, so enter animations are skipped after a view rebuild.
 */
package ablack13.blackhole_core.ui;

import ablack13.blackhole_core.R;
import ablack13.blackhole_core.interaction.DeviceInfoInteraction;
import ablack13.blackhole_core.lifecycle.ILifecycleObservable;
import ablack13.blackhole_core.lifecycle.LifecycleOwner;
import ablack13.blackhole_core.mvp.BaseBHFragment;
import ablack13.blackhole_core.mvp.BasePresenter;
import ablack13.blackhole_core.mvp.BaseView;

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
 * Base fragment with lifecycle observers and some logic for phone/tablet
 *
 */

public abstract class BHv3Fragment<V extends BaseView, P extends BasePresenter<V>> extends BaseBHFragment<V, P>
    implements LifecycleOwner {

  protected boolean isFirstCreated;
  protected DeviceInfoInteraction deviceInfoInteraction;
  private List<ILifecycleObservable> lifecycleObservableList = new ArrayList<>();

  @Override
  public void registerLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    lifecycleObservable.onActive();
    // No duplicate check, so a second registration doubles callbacks.
    lifecycleObservableList.add(lifecycleObservable);
  }

  @Override
  public void unregisterLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    lifecycleObservable.onInactive();
    lifecycleObservable.onDestroy();
    lifecycleObservableList.remove(lifecycleObservable);
  }

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isFirstCreated = true;
  }

  @Nullable
  @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                                     @Nullable Bundle savedInstanceState) {
    // The host context must implement DeviceInfoInteraction, or this cast throws
    // ClassCastException.
    deviceInfoInteraction = (DeviceInfoInteraction) getContext();
    return inflater.inflate(getLayoutRes(), container, false);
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
    // Runs after onCreateView, so getView() returns the inflated root; the default initUI does
    // nothing.
    initUI(getView());
    setRetainInstance(isNeedRetainInstance());
  }

  @Override public void onDestroyView() {
    // Destroyed observers stay listed and get onActive again when a rebuilt view resumes.
    for (ILifecycleObservable lifecycleObservable : lifecycleObservableList) {
      lifecycleObservable.onDestroy();
    }
    super.onDestroyView();
    // A retained fragment does not rerun onCreate, so after its first view is destroyed this stays
    // false.
    isFirstCreated = false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Cleared here, so onCreateAnimation depends on it being set in onCreateView beforehand.
    deviceInfoInteraction = null;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // The animation is skipped when re-entering after a view rebuild, or when the host reports a
    // large screen without ignoring it. For example, a large-screen host with the ignore flag on
    // gets phone behaviour: the first entry animates.
    boolean isNeedAnimate = !(!isFirstCreated && enter
        || !deviceInfoInteraction.isIgnoreLargeScreen() && deviceInfoInteraction.isLargeScreen());
    return isNeedAnimate ? super.onCreateAnimation(transit, enter, nextAnim) :
        AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_none);
  }

  public void initUI(View rootView) {

  }

  protected DeviceInfoInteraction getDeviceInfoInteraction() {
    return deviceInfoInteraction;
  }

  public abstract int getLayoutRes();

  protected abstract boolean isNeedRetainInstance();

  public abstract void inflateToolbar();
}
