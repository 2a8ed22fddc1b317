package co.lorretia.core.ui.view.swirl;

/**
 * Common contract, so callers set the fingerprint swirl state without knowing which view was
 * inflated.
 */
public interface SwirlViewCompat {

    void setState(State state);

    enum State {
        OFF,
        ON,
        ERROR
    }
}
