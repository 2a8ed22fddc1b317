package co.lorretia.core.interaction;

/**
 * A fragment told when it becomes the top of the back stack again.
 */
public interface OnBackStackInteraction {
    void onResumeFromBackStack();
}
