package co.lorretia.core.interaction;

/**
 * Told when the soft keyboard appears or goes away.
 */
public interface KeyboardStateObserver {
    void onKeyboardStateChanged(boolean visibility);
}
