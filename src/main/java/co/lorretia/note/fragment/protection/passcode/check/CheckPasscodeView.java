/*
 * Contract between the passcode presenter and its screen, with the ENTER and CHECK modes and the
 * intent extra key under which a successful unlock returns the encrypted password.
 */
package co.lorretia.note.fragment.protection.passcode.check;

import android.content.Intent;

import co.lorretia.core.mvp.BaseView;

public interface CheckPasscodeView extends BaseView {
    enum MODE {
        ENTER, CHECK
    }

    String EXTRA_ENCRYPTED_PASSWORD = "extra_encrypted_password";

    boolean isRequestOldPasswordMode();

    void onEnterPasswordLineChanged(int pointsCount);

    void onEnterPasswordSuccess(Intent data);

    void onEnterPasswordIncorrect();

    void onEnterPasswordCancelled();

    void onFingerprintFailure();
}
