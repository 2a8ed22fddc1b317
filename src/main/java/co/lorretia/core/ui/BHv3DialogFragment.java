package co.lorretia.core.ui;

import android.os.Bundle;
import androidx.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import co.lorretia.core.R;
import co.lorretia.core.lifecycle.ILifecycleObservable;
import co.lorretia.core.lifecycle.LifecycleOwner;
import co.lorretia.core.mvp.BaseBHDialogFragment;
import co.lorretia.core.mvp.BasePresenter;
import co.lorretia.core.mvp.BaseView;
import co.lorretia.core.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for single screen DialogFragment based on Black Hole v3 (MVP).
 * Extends {@link BaseBHDialogFragment} and implements {@link LifecycleOwner}
 */
public abstract class BHv3DialogFragment<V extends BaseView, P extends BasePresenter<V>>
    extends BaseBHDialogFragment<V, P>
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
    // The observer is told it is active at registration, whatever the fragment's current state,
    // and is told again on each later onResume.
    lifecycleObservable.onActive();
    lifecycleObservableList.add(lifecycleObservable);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void unregisterLifecycleObserve(ILifecycleObservable lifecycleObservable) {
    // Order matters: the observer gets onInactive, then onDestroy, then leaves the list, so no
    // later lifecycle callback reaches it.
    lifecycleObservable.onInactive();
    lifecycleObservable.onDestroy();

    lifecycleObservableList.remove(lifecycleObservable);
  }

  /**
   * True from onCreate until the view is destroyed. A retained instance skips onCreate when its
   * view is rebuilt, so the flag stays false then.
   */
  protected boolean isFirstCreated;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    isFirstCreated = true;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(getLayoutRes(), container, false);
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

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setRetainInstance(isNeedRetainInstance());
  }

  @Override
  public void onDestroyView() {
    // Observers get onDestroy with the view but stay in the list, so a rebuilt view resumes them
    // again.
    for (ILifecycleObservable lifecycleObservable : lifecycleObservableList) {
      lifecycleObservable.onDestroy();
    }

    super.onDestroyView();

    isFirstCreated = false;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Animates unless entering after a view rebuild or on a large screen. For example,
    // isFirstCreated false and enter true gives fragment_none.
    boolean isNeedAnimate = !((!isFirstCreated && enter) || DeviceUtils.isLargeScreen(getContext()));
    return isNeedAnimate ?
        super.onCreateAnimation(transit, enter, nextAnim)
        : AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_none);
  }

  /**
   * Initialise UI
   *
   * @param rootView root
   */
  public abstract void initUI(View rootView);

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
}
