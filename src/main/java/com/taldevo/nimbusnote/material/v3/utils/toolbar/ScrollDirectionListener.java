/*
 * Callback pair that reports the direction of a scroll, up or down.
 */
package com.taldevo.nimbusnote.material.v3.utils.toolbar;

public interface ScrollDirectionListener {
    void onScrollUp();
    void onScrollDown();
}
