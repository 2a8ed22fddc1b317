package co.lorretia.core.lifecycle;

/**
 * Told by its {@link LifecycleOwner} when the owner becomes active, inactive or is destroyed.
 */
public interface ILifecycleObservable {
    void onActive();

    void onInactive();

    void onDestroy();
}
