package com.taldevo.nimbusnote.material.v4.interactions;

/**
 * Getter and setter pair for a single preload flag.
 */
public interface PreloadContentInteraction {
    boolean isPreloadContent();
    void setPreloadContent(boolean preloadContent);
}
