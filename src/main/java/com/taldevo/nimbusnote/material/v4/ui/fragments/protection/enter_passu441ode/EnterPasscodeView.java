/*
 * Callbacks the passcode presenter uses to tell the screen about line length, success, a wrong
 * entry and fingerprint failures, plus the mode the screen runs in.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.enter_passu441ode;

import ablack13.blackhole_core.mvp.BaseView;

import android.content.Intent;

public interface EnterPasscodeView extends BaseView {

    /**
     * Intent extra key holding the encrypted passcode on success.
     */
    String EXTRA_ENCRYPTED_PASSWORD = "extra_encrypted_password";

    void onEnterPasswordSuccess(Intent data);

    void onEnterPasswordIncorrect();

    void onEnterPasswordCancelled();

    void onEnterPasswordLineChanged(int length);

    void onFingerprintNonFatalFailure(String errorMsg);

    void onFingerprintFatalFailure(String errorMsg);

    boolean isRequestOldPasswordMode();

    //=========================================================================
    //  Mode
    //=========================================================================

    enum MODE {
        ENTER,
        REQUEST_OLD_PASSWORD
    }
}
