/*
 * Two callbacks for hiding and showing a scroll-to-top control.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

public interface ScrollToTopStateInteraction {
    void onScrollTopHide();
    void onScrollTopShow();
}
