package co.lorretia.core.interaction;

/**
 * A panel fragment that must finish its own work before another screen replaces it.
 */
public interface ReplaceTransactionInteraction {

    /**
     * Calls {@link ReplaceTransactionInteractionCallack#onComplete()} once the fragment is ready.
     */
    void onBeforeReplaceTransaction(ReplaceTransactionInteractionCallack callback);

    interface ReplaceTransactionInteractionCallack {
        void onComplete();
    }
}
