package co.lorretia.core.interaction;

/**
 * A screen that may handle the back key before its host does.
 */
public interface OnBackPressedInteraction {
    /**
     * @return true when the press was consumed
     */
    boolean onBackPressed();
}
