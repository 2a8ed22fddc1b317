/*
 * Stand-in for Goro (com.stanfy.enroscar:enroscar-goro) written for this build: Maven Central does
 * not serve it. Told about every task of a Goro, on the main thread.
 */
package com.stanfy.enroscar.goro;

import java.util.concurrent.Callable;

public interface GoroListener {

    void onTaskSchedule(Callable<?> task, String queueName);

    void onTaskStart(Callable<?> task);

    void onTaskFinish(Callable<?> task, Object result);

    void onTaskError(Callable<?> task, Throwable error);

    void onTaskCancel(Callable<?> task);
}
