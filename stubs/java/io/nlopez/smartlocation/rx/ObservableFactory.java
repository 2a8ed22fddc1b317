/*
 * Stand-in for smart-location (io.nlopez.smartlocation:library and :rx) written for this build:
 * Maven Central does not serve it. Location comes from android.location.LocationManager (the GPS
 * and network providers that are enabled), which the system or, under Robolectric,
 * ShadowLocationManager supplies. RxJava 2 wrapper.
 */
package io.nlopez.smartlocation.rx;

import android.location.Location;

import io.nlopez.smartlocation.SmartLocation;
import io.reactivex.Observable;

public final class ObservableFactory {

    private ObservableFactory() {
    }

    /** Starts control on subscription, emits each location and stops control on disposal. */
    public static Observable<Location> from(SmartLocation.LocationControl control) {
        return Observable.create(emitter -> {
            control.start(emitter::onNext);
            emitter.setCancellable(control::stop);
        });
    }
}
