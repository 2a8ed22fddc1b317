package co.lorretia.note.utils;

import io.reactivex.Observable;

/**
 * ConnectionChecker as an Observable: on subscription it emits whether the active network can be
 * used, or fails with ConnectionChecker's NoConnectionException or OnlyWifiConnectionException.
 */
public class RxConnectionChecker {

    public static Observable<Boolean> checkConnection() {
        return Observable.fromCallable(ConnectionChecker::canConnect);
    }
}
