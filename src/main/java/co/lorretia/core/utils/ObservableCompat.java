/*
 * Wraps RxJava's Observable.just so code runs either on the calling thread or on a fresh thread.
 */
package co.lorretia.core.utils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class ObservableCompat {

    public static Observable<Boolean> get() {
        return Observable.just(true);
    }

    public static Observable<Boolean> getAsync() {
        // Each subscription gets its own new thread from Schedulers.newThread.
        return get().subscribeOn(Schedulers.newThread());
    }

    public static <T> Observable<T> just(T t) {
        return Observable.just(t);
    }

    public static <T> Observable<T> justAsync(T t) {
        return Observable.just(t).subscribeOn(Schedulers.newThread());
    }

    public static void runAsync(final Runnable runnable) {
        // The map must return a non-null value, because RxJava 2 rejects nulls, so it emits true
        // once the runnable has run.
        getAsync().map(aBoolean -> {
            runnable.run();

            return true;
        }).subscribe();
    }

    public static void run(final Runnable runnable) {
        get().map(aBoolean -> {
            runnable.run();

            return true;
        }).subscribe();
    }

}
