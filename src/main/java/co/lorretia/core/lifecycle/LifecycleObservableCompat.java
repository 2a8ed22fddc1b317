/*
 * Wraps a lifecycle-aware subscribe adapter in an RxJava Observable so that disposing the
 * subscription removes the adapter from its owner's observer list. Both factories share that
 * cleanup, and the async one also changes which threads do the work.
 */
package co.lorretia.core.lifecycle;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.schedulers.Schedulers;

public class LifecycleObservableCompat {

    /**
     * создается Observable, привязанный к жизненному циклу {@link LifecycleOwner};
     * при dispose коллбек отписывается от LifecycleOwner.
     */
    public static <T> Observable<T> create(LifecycleRxObservableOnSubscribe<T> lifecycleRxObservable) {
        return Observable.create(lifecycleRxObservable)
                .doOnDispose(new Action() {
                    @Override
                    public void run() throws Exception {
                        // The owner is held through a weak reference that onDestroy clears, so
                        // this check avoids calling into an owner that is gone or null.
                        if (lifecycleRxObservable != null && lifecycleRxObservable.isAttachedLifecycleOwner())
                            lifecycleRxObservable.getLifecycleOwner().unregisterLifecycleObserve(lifecycleRxObservable);
                    }
                });
    }

    /**
     * то же, что {@link #create(LifecycleRxObservableOnSubscribe)}, но подписка выполняется
     * в отдельном потоке, а результат доставляется в главном.
     */
     public static <T> Observable<T> createAsync(LifecycleRxObservableOnSubscribe<T> lifecycleRxObservable) {
         // Each subscription gets its own new thread for the adapter's subscribe, which may emit a
         // pending value at once; observeOn brings delivery back to the main thread, and
         // unsubscribeOn does the same for the dispose cleanup.
         return Observable.create(lifecycleRxObservable)
         .doOnDispose(new Action() {
             @Override
             public void run() throws Exception {
                 if (lifecycleRxObservable != null && lifecycleRxObservable.isAttachedLifecycleOwner())
                     lifecycleRxObservable.getLifecycleOwner().unregisterLifecycleObserve(lifecycleRxObservable);
             }
         })
                 .subscribeOn(Schedulers.newThread())
                 .unsubscribeOn(AndroidSchedulers.mainThread())
         .observeOn(AndroidSchedulers.mainThread());
     }
}
