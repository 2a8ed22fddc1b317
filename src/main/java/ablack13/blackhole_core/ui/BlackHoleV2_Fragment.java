/*
 * Deprecated fragment base that keeps itself registered on the event bus from onStart to onStop
 * and applies the subclass's retain-instance choice once the activity is created. Its animation
 * rule matches the v3 fragments: no enter animation after the view is rebuilt, and none at all on
 * large screens.
 */
package ablack13.blackhole_core.ui;

import ablack13.blackhole_core.R;
import co.lorretia.core.bus.Bus;
import ablack13.blackhole_core.bus.StubEvent;
import co.lorretia.core.utils.DeviceUtils;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import org.greenrobot.eventbus.Subscribe;

@Deprecated
/**
 * Base Fragment with automatic Event subscription and some logic for phone/tablet
 *
 */

public abstract class BlackHoleV2_Fragment extends Fragment {

  protected boolean isFirstCreated;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    isFirstCreated = true;
  }

  @Override public void onStart() {
    super.onStart();
    // Registration is tied to onStart/onStop, so events posted while the fragment is stopped are
    // not delivered to it.
    Bus.register(this);
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setRetainInstance(isNeedRetainInstance());
  }

  @Override public void onStop() {
    super.onStop();
    Bus.unregister(this);
  }

  @Override public void onDestroyView() {
    super.onDestroyView();
    // A retained fragment keeps this false after a view rebuild, since onCreate is not called
    // again.
    isFirstCreated = false;
  }

  @Override
  public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
    // Re-entering after a rebuild, or any transition on a large screen, loads fragment_none
    // instead.
    boolean isNeedAnimate = !(!isFirstCreated && enter || DeviceUtils.isLargeScreen(getContext()));
    return isNeedAnimate ? super.onCreateAnimation(transit, enter, nextAnim) :
        AnimationUtils.loadAnimation(getActivity(), R.anim.fragment_none);
  }

  protected abstract boolean isNeedRetainInstance();

  @Subscribe public void onEvent(StubEvent event) {}

  public boolean onBackPressed() {
    // Returns false unless a subclass overrides it.
    return false;
  }
}
