/*
 * Collects up to four passcode symbols, keeping a string buffer and a per-position array in step
 * and pushing each change to the view, then on commit either creates a passcode or changes the
 * existing one. Change mode holds whenever the app is already passcode-protected, and in that mode
 * the old encrypted password comes from handleEnterPasswordResult; until a result arrives the
 * stored value is null.
 */
package co.lorretia.note.fragment.protection.passcode;

import android.content.Intent;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

class PasscodePresenterImpl extends PasscodePresenter {

    /**
     * Mirrors passwordInStr: slot i holds the symbol at position i, and is set back to null when
     * that symbol is removed.
     */
    private String[] passArray = new String[4];
    private StringBuilder passwordInStr = new StringBuilder();
    private String oldEncryptedPassword;

    @Override
    void setPassword() {
        if (isPasswordChangeMode()) {
            // Passes the encrypted password captured by handleEnterPasswordResult as the old
            // value.
            AppProtectionUtilsCompat.changePasscode(getOldPassword(), getPasswordLine());
        } else {
            AppProtectionUtilsCompat.createPasscode(getPasswordLine());
        }

        ifViewAttachedWithLockCheck(PasscodeView::onSetPasswordSuccess);
    }

    private String getOldPassword() {
        return oldEncryptedPassword;
    }

    @Override
    void addToPasswordLine(String symbol) {
        // Symbols beyond the fourth are ignored. The slot index is the length after appending
        // minus one, so the third symbol lands in passArray[2].
        if (passwordInStr.length() < 4) {
            passwordInStr.append(symbol);
            passArray[passwordInStr.length() - 1] = symbol;
            ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passArray, passwordInStr.length()));
        }
    }

    @Override
    void removeLastSymbolInPasswordLine() {
        if (getPasswordLineLength() > 0) {
            int index = getPasswordLineLength() - 1;
            passwordInStr.deleteCharAt(index);
            passArray[index] = null;
            ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passArray, passwordInStr.length()));
        }
    }

    @Override
    void removeAllSymbolsInPasswordLine() {
        passArray[0] = null;
        passArray[1] = null;
        passArray[2] = null;
        passArray[3] = null;

        passwordInStr.setLength(0);
        ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passArray, passwordInStr.length()));
    }

    private String getPasswordLine() {
        return passwordInStr.toString().trim();
    }

    @Override
    int getPasswordLineLength() {
        return passwordInStr.length();
    }

    @Override
    boolean isPasswordChangeMode() {
        // True once a passcode exists, so setPassword then changes it instead of creating one.
        return AppProtectionUtilsCompat.isAppProtectedByPasscode();
    }

    @Override
    void handleEnterPasswordResult(Intent data) {
        if (data != null) {
            // Reads the extra off the main thread and stores it on the main thread; an error is
            // reported to the view and leaves the field unchanged.
            ObservableCompat.getAsync()
                    .map(x -> data.getStringExtra("extra_encrypted_password"))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(encryptedPassword -> {
                                oldEncryptedPassword = encryptedPassword;
                            },
                            throwable -> {
                                ifViewAttachedWithLockCheck(PasscodeView::onEnterPasswordResultError);
                            });
        }
    }
}
