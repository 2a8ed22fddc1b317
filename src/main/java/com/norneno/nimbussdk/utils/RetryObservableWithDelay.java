package com.norneno.nimbussdk.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * For retryWhen: an error of the given type is retried after the delay, up to maxRetries times;
 * any other error, or one more of that type, ends the stream with that error.
 */
public class RetryObservableWithDelay implements Function<Observable<Throwable>, ObservableSource<?>> {

    private final int maxRetries;
    private final long retryDelayMillis;
    private final Class<? extends Throwable> retryOn;
    private int retryCount;

    public RetryObservableWithDelay(int maxRetries, long retryDelayMillis, Class<? extends Throwable> retryOn) {
        this.maxRetries = maxRetries;
        this.retryDelayMillis = retryDelayMillis;
        this.retryOn = retryOn;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(error -> {
            if (retryOn.isInstance(error) && ++retryCount <= maxRetries) {
                return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.error(error);
        });
    }
}
