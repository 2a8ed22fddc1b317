/*
 * Presenter base that joins the event bus while a view is attached and passes each SpecialEvent's
 * source class to the view. It can also post such events tagged with a given class or with the
 * view's class.
 */
package co.lorretia.core.mvp;

import androidx.annotation.NonNull;

import co.lorretia.core.bus.Bus;
import co.lorretia.core.bus.SpecialEvent;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BasePresenter<V extends BaseView> extends MvpBasePresenter<V> {

    @Override
    public void attachView(V view) {
        super.attachView(view);
        // Registration comes after super.attachView, so the view is already attached when bus
        // events start arriving.
        Bus.register(this);
    }

    @Override
    public void detachView() {
        super.detachView();
        Bus.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final SpecialEvent event) {
        ifViewAttachedWithLockCheck(new ViewAction<V>() {
            @Override
            public void run(@NonNull V view) {
                // Only the event's source class reaches the view, and the view decides how to
                // react.
                view.onSpecialEventCatch(event.getSourceClass());
            }
        });
    }

    protected void sendSpecialEvent() {
        ifViewAttachedWithLockCheck(new ViewAction<V>() {
            @Override
            public void run(@NonNull V view) {
                // The no-argument variant uses the attached view's runtime class as the event
                // source.
                sendSpecialEvent(view.getClass());
            }
        });
    }

    protected void sendSpecialEvent(Class source) {
        Bus.post(new SpecialEvent(source));
    }
}
