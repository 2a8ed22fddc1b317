package co.lorretia.core.interaction;

/**
 * Marks an activity where the app passcode is set or entered, so the passcode lock is not shown
 * over it.
 */
public interface SetPasswordAccessInteraction {
}
