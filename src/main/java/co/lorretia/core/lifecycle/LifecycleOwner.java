package co.lorretia.core.lifecycle;

/**
 * A screen whose lifecycle drives registered {@link ILifecycleObservable}s.
 */
public interface LifecycleOwner {

    enum STATE {ACTIVE, INACTIVE, DESTROY}

    void registerLifecycleObserve(ILifecycleObservable lifecycleObservable);

    void unregisterLifecycleObserve(ILifecycleObservable lifecycleObservable);

    /**
     * True while the owner is covered (e.g. by the second panel) and should not redraw its data.
     */
    boolean isUiBlockedForUpdates();
}
