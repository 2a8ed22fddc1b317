package co.lorretia.core.interaction;

/**
 * Getter and setter pair for a single preload flag: content loads even while the panel is covered.
 */
public interface PreloadContentInteraction {
    boolean isPreloadContent();

    void setPreloadContent(boolean preloadContent);
}
