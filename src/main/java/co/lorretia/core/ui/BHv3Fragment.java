package co.lorretia.core.ui;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import co.lorretia.core.R;
import co.lorretia.core.interaction.DeviceInfoInteraction;
import co.lorretia.core.lifecycle.ILifecycleObservable;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.core.mvp.BaseBHFragment;
import co.lorretia.core.mvp.BasePresenter;
import co.lorretia.core.mvp.BaseView;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for single screen Fragment based on Black Hole v3 (MVP).
 * Extends {@link BaseBHFragment} and implements {@link LifecycleOwner}
 */
public abstract class BHv3Fragment<V extends BaseView, P extends BasePresenter<V>>
    extends BaseBHFragment<V, P>
    implements LifecycleOwner {

  /**
   * Contains registered {@link ILifecycleObservable} observers.
   */
  private List<ILifecycleObservable> lifecycleObservableList = new ArrayList<>();

  /**
   * {@inheritDoc}
   */
  @Override
  public void registerLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    // The observer receives onActive at once, then again on each resume while the fragment is not
    // detached.
    lifecycleObservable.onActive();
    lifecycleObservableList.add(lifecycleObservable);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void unregisterLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    // The observer gets onInactive, then onDestroy, then is removed, so no later lifecycle
    // callback reaches it.
    lifecycleObservable.onInactive();
    lifecycleObservable.onDestroy();

    lifecycleObservableList.remove(lifecycleObservable);
  }

  /**
   * False once the first view is destroyed. Retained instances skip onCreate, so a rebuilt view
   * enters without animation.
   */
  protected boolean isFirstCreated;
  protected DeviceInfoInteraction deviceInfoInteraction;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    isFirstCreated = true;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // The host context must implement DeviceInfoInteraction or this cast throws
    // ClassCastException. The field is kept until onDestroy, past view teardown.
    deviceInfoInteraction = (DeviceInfoInteraction) getContext();

    return inflater.inflate(getLayoutRes(), container, false);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Observers are not notified while the fragment is detached.
    if (!isDetached()) {
      for (ILifecycleObservable lifecycleObservable : lifecycleObservableList) {
        lifecycleObservable.onActive();
      }
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (!isDetached()) {
      for (ILifecycleObservable lifecycleObservable : lifecycleObservableList) {
        lifecycleObservable.onInactive();
      }
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // initUI runs here rather than in onCreateView, once getView() returns the inflated layout.
    // The default does nothing.
    initUI(getView());

    setRetainInstance(isNeedRetainInstance());
  }

  @Override
  public void onDestroyView() {
    // Every observer gets onDestroy, yet all stay registered for a rebuilt view.
    for (ILifecycleObservable lifecycleObservable : lifecycleObservableList) {
      lifecycleObservable.onDestroy();
    }

    super.onDestroyView();

    isFirstCreated = false;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    deviceInfoInteraction = null;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Needs deviceInfoInteraction, which is set in onCreateView and cleared in onDestroy.
    // Large-screen suppression applies only when the host does not ignore large screens.
    boolean isNeedAnimate = !((!isFirstCreated && enter)
        || (!deviceInfoInteraction.isIgnoreLargeScreen() && deviceInfoInteraction.isLargeScreen()));
    return isNeedAnimate ?
        super.onCreateAnimation(transit, enter, nextAnim)
        : AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_none);
  }

  /**
   * Inflates the toolbar of the Fragment.
   */
  public abstract void inflateToolbar();

  /**
   * Initialize View for Fragment.
   * @param rootView root
   */
  public void initUI(View rootView) {}

  /**
   * Provide the resource id for layout at runtime
   *
   * @return the resource id
   */
  public abstract int getLayoutRes();

  /**
   * Returns true if the fragment's instance is to be retained across Activity re-creation (such as
   * from a configuration change)
   *
   * @return retain instance or not
   */
  protected abstract boolean isNeedRetainInstance();

  /**
   * Return the {@link DeviceInfoInteraction}.
   * @return instance implemented {@link DeviceInfoInteraction}
   */
  protected DeviceInfoInteraction getDeviceInfoInteraction() {
    return deviceInfoInteraction;
  }
}
