package co.lorretia.core.interaction;

/**
 * A second-panel fragment that shows its placeholder while its content is replaced or hidden.
 */
public interface ShowStubViewInteraction {
    void showStubView();
}
