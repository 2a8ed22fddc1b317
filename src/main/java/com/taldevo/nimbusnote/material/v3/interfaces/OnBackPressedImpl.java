/*
 * Declares a back-press callback that returns a boolean result.
 */
package com.taldevo.nimbusnote.material.v3.interfaces;

public interface OnBackPressedImpl {
    boolean onBackPressed();
}
