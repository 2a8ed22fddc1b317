package com.taldevo.nimbusnote.material.v4.utils;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

/**
 * Integration with {@link Observable#just(Object)}
 * and {@link Observable#subscribeOn(io.reactivex.Scheduler)} with {@link Schedulers#newThread()}
 *
 * @see Observable
 * @see Schedulers
 */
public class ObservableCompat {

	/**
	 * Get a {@link Observable} that emits {@code boolean} and completes.
	 */
	public static Observable<Boolean> get() {
		return Observable.just(true);
	}

	/**
	 * Get a {@link Observable} that emits {@code boolean} and completes asynchronously.
	 */
	public static Observable<Boolean> getAsync() {
		// Each subscription starts a fresh thread rather than reusing a pooled one.
		return get().subscribeOn(Schedulers.newThread());
	}

	/**
	 * Converts an {@code T} into a {@link Observable} that emits that {@code T}.
	 */
	public static <T> Observable<T> just(T t) {
		return Observable.just(t);
	}

	/**
	 * Converts an {@code T} into a {@link Observable} that emits that {@code T} asynchronously.
	 */
	public static <T> Observable<T> justAsync(T t) {
		return Observable.just(t).subscribeOn(Schedulers.newThread());
	}

	/**
	 * Runs the runnable on a new thread.
	 */
	public static void runAsync(Runnable runnable) {
		// The runnable runs inside map on the new thread, so runAsync returns before it finishes.
		// With no error handler, exceptions go to RxJavaPlugins.onError.
		getAsync().map(i -> {
			runnable.run();
			return true;
		}).subscribe();
	}

	/**
	 * Runs the runnable on the calling thread.
	 */
	public static void run(Runnable runnable) {
		get().map(i -> {
			// Without subscribeOn, just() emits synchronously, so the runnable completes before
			// run returns.
			runnable.run();
			return true;
		}).subscribe();
	}

}
