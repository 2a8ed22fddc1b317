/*
 * Callbacks the passcode presenter drives: entry length changes, success with an Intent, an
 * incorrect entry and fingerprint failures.
 */
package co.lorretia.core.base.ui.fragment.protection.enter_passu441ode;

import android.content.Intent;

import co.lorretia.core.mvp.BaseView;

public interface EnterPasscodeView extends BaseView {
    /**
     * Intent key for the encrypted passcode, used on both the typed and the fingerprint success
     * path.
     */
    String EXTRA_ENCRYPTED_PASSWORD = "extra_encrypted_password";
    boolean isRequestOldPasswordMode();
    void onEnterPasswordLineChanged(int count);
    void onEnterPasswordIncorrect();
    void onEnterPasswordSuccess(Intent intent);
    void onEnterPasswordCancelled();
    void onFingerprintNonFatalFailure(String errMsg);
    void onFingerprintFatalFailure(String errMsg);

    enum MODE {
        ENTER, REQUEST_OLD_PASSWORD
    }
}
