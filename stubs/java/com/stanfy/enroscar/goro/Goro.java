/*
 * Stand-in for Goro (com.stanfy.enroscar:enroscar-goro) written for this build: Maven Central does
 * not serve it. Runs tasks in named queues on a delegate executor: tasks of one queue run one after
 * another in scheduling order, tasks of different queues may run side by side. Listeners and future
 * observers are called on the main thread.
 */
package com.stanfy.enroscar.goro;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

public class Goro {

    private final Executor delegate;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<GoroListener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, ArrayDeque<Task<?>>> pending = new HashMap<>();
    private final Set<String> activeQueues = new HashSet<>();

    private Goro(Executor delegate) {
        this.delegate = delegate;
    }

    public static Goro createWithDelegate(Executor delegate) {
        return new Goro(delegate);
    }

    public void addTaskListener(GoroListener listener) {
        listeners.add(listener);
    }

    /**
     * Tasks can only be scheduled with a queue name here, while the library also offers
     * schedule(task) alone, which puts the task on its default queue.
     */
    public <T> ObservableFuture<T> schedule(String queueName, Callable<T> task) {
        Task<T> future = new Task<>(queueName, task);
        mainHandler.post(() -> {
            for (GoroListener listener : listeners) {
                listener.onTaskSchedule(task, queueName);
            }
        });
        boolean runNow;
        synchronized (this) {
            runNow = activeQueues.add(queueName);
            if (!runNow) {
                pending.computeIfAbsent(queueName, name -> new ArrayDeque<>()).add(future);
            }
        }
        if (runNow) {
            delegate.execute(future);
        }
        return future;
    }

    /** Removes the tasks of queueName that have not started yet and cancels them. */
    public void clear(String queueName) {
        ArrayDeque<Task<?>> removed;
        synchronized (this) {
            removed = pending.remove(queueName);
        }
        if (removed != null) {
            for (Task<?> task : removed) {
                task.cancel(false);
            }
        }
    }

    /** Hands the next waiting task of queueName to the delegate, or marks the queue idle. */
    private void runNext(String queueName) {
        Task<?> next;
        synchronized (this) {
            ArrayDeque<Task<?>> queue = pending.get(queueName);
            next = queue == null ? null : queue.poll();
            if (queue != null && queue.isEmpty()) {
                pending.remove(queueName);
            }
            if (next == null) {
                activeQueues.remove(queueName);
            }
        }
        if (next != null) {
            delegate.execute(next);
        }
    }

    private class Task<T> extends FutureTask<T> implements ObservableFuture<T> {

        private final String queueName;
        private final Callable<T> callable;
        private final List<FutureObserver<? super T>> observers = new ArrayList<>();
        private boolean finished;

        Task(String queueName, Callable<T> callable) {
            super(callable);
            this.queueName = queueName;
            this.callable = callable;
        }

        @Override
        public void run() {
            try {
                if (!isDone()) {
                    mainHandler.post(() -> {
                        for (GoroListener listener : listeners) {
                            listener.onTaskStart(callable);
                        }
                    });
                }
                super.run();
            } finally {
                runNext(queueName);
            }
        }

        @Override
        protected void done() {
            List<FutureObserver<? super T>> toNotify;
            synchronized (this) {
                finished = true;
                toNotify = new ArrayList<>(observers);
                observers.clear();
            }
            mainHandler.post(() -> {
                for (GoroListener listener : listeners) {
                    if (isCancelled()) {
                        listener.onTaskCancel(callable);
                    } else {
                        Throwable error = error();
                        if (error == null) {
                            listener.onTaskFinish(callable, value());
                        } else {
                            listener.onTaskError(callable, error);
                        }
                    }
                }
                for (FutureObserver<? super T> observer : toNotify) {
                    deliver(observer);
                }
            });
        }

        @Override
        public void subscribe(FutureObserver<? super T> observer) {
            synchronized (this) {
                if (!finished) {
                    observers.add(observer);
                    return;
                }
            }
            mainHandler.post(() -> deliver(observer));
        }

        private void deliver(FutureObserver<? super T> observer) {
            Throwable error = isCancelled() ? new CancellationException() : error();
            if (error == null) {
                observer.onSuccess(value());
            } else {
                observer.onError(error);
            }
        }

        /** The result; only called once the task is done and did not fail. */
        private T value() {
            try {
                return get();
            } catch (InterruptedException | ExecutionException e) {
                throw new IllegalStateException(e);
            }
        }

        /** The task's exception, or null when it succeeded. Only called once the task is done. */
        private Throwable error() {
            try {
                get();
                return null;
            } catch (ExecutionException e) {
                return e.getCause();
            } catch (CancellationException e) {
                return e;
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return e;
            }
        }
    }
}
