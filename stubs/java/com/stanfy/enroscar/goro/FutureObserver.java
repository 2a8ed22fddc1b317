/*
 * Stand-in for Goro (com.stanfy.enroscar:enroscar-goro) written for this build: Maven Central does
 * not serve it. Receives the outcome of one scheduled task, on the main thread.
 */
package com.stanfy.enroscar.goro;

public interface FutureObserver<T> {

    void onSuccess(T value);

    /** Called with the task's exception, or with a CancellationException when it was cancelled. */
    void onError(Throwable error);
}
