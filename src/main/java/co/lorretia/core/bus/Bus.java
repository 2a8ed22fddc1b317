package co.lorretia.core.bus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.EventBusException;

import co.lorretia.core.utils.HandlerUtils;

/**
 * The app's event bus: one EventBus for every screen, presenter and service.
 */
public class Bus {

    private static EventBus getBus() {
        return EventBus.getDefault();
    }

    /**
     * Subscribes the object's @Subscribe methods. Registering twice is a no-op, and a class with no
     * @Subscribe method (a base class registers every subclass) is left out.
     */
    public static void register(Object subscriber) {
        if (subscriber == null || getBus().isRegistered(subscriber)) return;
        try {
            getBus().register(subscriber);
        } catch (EventBusException ignored) {
            // no @Subscribe methods in the subscriber's class chain
        }
    }

    public static void unregister(Object subscriber) {
        if (subscriber != null && getBus().isRegistered(subscriber)) {
            getBus().unregister(subscriber);
        }
    }

    public static void post(Object event) {
        getBus().post(event);
    }

    /**
     * Posts the event from the main thread after the delay.
     */
    public static void postDelay(final Object event, long delayMillis) {
        HandlerUtils.postDelayed(() -> post(event), delayMillis);
    }
}
