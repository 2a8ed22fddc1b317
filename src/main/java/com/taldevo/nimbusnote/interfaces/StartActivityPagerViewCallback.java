/*
 * Callbacks asking the host to open the sign-up or sign-in-up fragment.
 */
package com.taldevo.nimbusnote.interfaces;

public interface StartActivityPagerViewCallback {
    void openSignUpFragment();
    void openSignInUpFragment();
}
