/*
 * Stand-in for Goro (com.stanfy.enroscar:enroscar-goro) written for this build: Maven Central does
 * not serve it. The future Goro.schedule returns: observers can subscribe to its outcome.
 */
package com.stanfy.enroscar.goro;

import java.util.concurrent.Future;

public interface ObservableFuture<T> extends Future<T> {

    /** The observer is told once, on the main thread, even if the task has already finished. */
    void subscribe(FutureObserver<? super T> observer);
}
