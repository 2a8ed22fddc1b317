/*
 * Presenter base that stays registered on the event bus only while a view is attached. It relays
 * each SpecialEvent to that view along with the event's source class. Subclasses post such events
 * with an explicit class, or by default with their current view's class.
 */
package ablack13.blackhole_core.mvp;

import ablack13.blackhole_core.bus.Bus;
import ablack13.blackhole_core.bus.SpecialEvent;

import android.support.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePresenter<V extends BaseView> extends MvpBasePresenter<V> {

  public interface ICallback {
    void call();
  }

  @Override public void attachView(V view) {
    super.attachView(view);
    // Registering after super.attachView means an event that arrives at once already finds the
    // view attached.
    Bus.register(this);
  }

  @Override public void detachView() {
    super.detachView();
    Bus.unregister(this);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onEvent(final SpecialEvent event) {
    ifViewAttachedWithLockCheck(new ViewAction<V>() {
      @Override
      public void run(@NonNull V view) {
        view.onSpecialEventCatch(event.getSourceClass());
      }
    });
  }

  /**
   * If no view is attached, nothing is posted.
   */
  protected void sendSpecialEvent() {
    ifViewAttachedWithLockCheck(new ViewAction<V>() {
      @Override
      public void run(@NonNull V view) {
        sendSpecialEvent(view.getClass());
      }
    });
  }

  protected void sendSpecialEvent(Class source) {
    Bus.post(new SpecialEvent(source));
  }
}
