/*
 * Four callbacks for hiding or showing the FAB, either directly or on scroll.
 */
package com.taldevo.nimbusnote.material.v4.callbacks.interactions;

public interface FabStateInteraction {
    void onFABHide();
    void onFABShow();
    void onFABScrollHide();
    void onFABScrollShow();
}
