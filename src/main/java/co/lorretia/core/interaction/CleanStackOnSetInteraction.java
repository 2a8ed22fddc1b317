package co.lorretia.core.interaction;

/**
 * A first-panel fragment that can ask for the back stack to be cleared when it is set.
 */
public interface CleanStackOnSetInteraction {
    boolean isNeedToCleanStack();
}
