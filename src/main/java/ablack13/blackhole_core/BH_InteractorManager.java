/*
 * Calls an interactor's work synchronously on the caller's thread; never instantiated.
 */
package ablack13.blackhole_core;

/**
 * Starts interactors.
 */
public final class BH_InteractorManager {

    private BH_InteractorManager() {
    }

    public static void call(BH_Interactor<?> interactor) {
        interactor.call();
    }
}
