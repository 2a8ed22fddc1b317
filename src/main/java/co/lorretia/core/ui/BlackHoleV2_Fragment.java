/*
 * Base fragment that is registered with Bus only between onStart and onStop. It sets
 * isFirstCreated in onCreate and clears it in onDestroyView, so onCreateAnimation can drop the
 * animation when the view is rebuilt. It also applies the subclass's retain-instance choice once
 * the activity exists.
 */
package co.lorretia.core.ui;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import co.lorretia.core.R;
import co.lorretia.core.bus.Bus;
import co.lorretia.core.utils.DeviceUtils;

@Deprecated
public abstract class BlackHoleV2_Fragment extends Fragment {

  /**
   * Stays true from onCreate until the first onDestroyView, then stays false for the rest of this
   * instance's life.
   */
  protected boolean isFirstCreated;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    isFirstCreated = true;
  }

  @Override
  public void onStart() {
    super.onStart();
    Bus.register(this);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setRetainInstance(isNeedRetainInstance());
  }

  @Override
  public void onStop() {
    super.onStop();
    // Pairs with the register call in onStart.
    Bus.unregister(this);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    isFirstCreated = false;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Example: after the view is rebuilt, isFirstCreated is false; with enter true, isNeedAnimate
    // is false and fragment_none is loaded. A large screen always gives fragment_none.
    boolean isNeedAnimate = !((!isFirstCreated && enter) || DeviceUtils.isLargeScreen(getContext()));
    return isNeedAnimate ?
            super.onCreateAnimation(transit, enter, nextAnim)
            : AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_none);
  }

  /**
   * Returns false by default; subclasses override it.
   */
  public boolean onBackPressed() {
    return false;
  }

  protected abstract boolean isNeedRetainInstance();
}
