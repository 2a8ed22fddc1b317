package co.lorretia.core.lifecycle;

/**
 * A screen's data source: loads on {@link #load()} and hands each value to the screen only while
 * the screen is active.
 */
public abstract class DataProvider<T> extends LifecycleRxObservableOnSubscribe<T> {

    public DataProvider(LifecycleOwner owner) {
        super(owner);
    }

    /**
     * Hands a load failure to the screen's subscriber, if one is subscribed.
     */
    public void setError(Throwable throwable) {
        if (getEmmiter() != null && !getEmmiter().isDisposed()) {
            getEmmiter().onError(throwable);
        }
    }
}
