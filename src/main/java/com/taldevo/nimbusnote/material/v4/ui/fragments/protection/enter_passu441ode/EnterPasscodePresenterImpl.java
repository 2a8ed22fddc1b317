/*
 * Builds a four-digit passcode from key presses and turns it into an encrypted passcode for the
 * view. Digits collect in passwordInStr, and after each change the view gets the new length. When
 * the fourth digit arrives, validatePassword runs 500 ms later. It encrypts the line through
 * AppProtectionUtilsCompat and passes the result to the view, or clears the line and reports a
 * wrong entry if that step fails. Fingerprint authentication ends in the same success callback,
 * using the encrypted password from AppProtectionUtilsCompat. detachView cancels fingerprint
 * listening.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.enter_passu441ode;

import android.content.Intent;

import com.crashlytics.android.Crashlytics;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppProtectionUtilsCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class EnterPasscodePresenterImpl extends EnterPasscodePresenter {

    /**
     * Slot i holds the digit at position i+1; it is set as digits are added and set to null by the
     * remove methods.
     */
    private String[] passArray = new String[4];
    /**
     * The entered digits, never more than four; its length drives the view's dots.
     */
    private StringBuilder passwordInStr = new StringBuilder();

    @Override
    void addToPasswordLine(final String str) {
        ObservableCompat.getAsync()
                .map(ignored -> {
                    // A fifth or later digit is dropped. The step still emits, so the view
                    // refreshes with the unchanged length.
                    if (passwordInStr.length() < 4) {
                        passwordInStr.append(str);
                        // After the append, length minus one is the new digit's position. For
                        // example, the third digit goes to slot 2.
                        passArray[passwordInStr.length() - 1] = str;
                        return passwordInStr.length() == 4;
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(reachedFull -> ifViewAttachedWithLockCheck(view -> {
                    view.onEnterPasswordLineChanged(passwordInStr.length());
                    if (reachedFull) {
                        // The 500 ms delay leaves the fourth dot on screen for a moment before
                        // validation runs.
                        HandlerUtils.postDelayed(this::validatePassword, 500);
                    }
                }));

    }

    private void validatePassword() {
        ObservableCompat.getAsync()
                .map(ignored -> AppProtectionUtilsCompat.returnEncryptedPasscode(getPasswordLine()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(encryptedPassword -> ifViewAttachedWithLockCheck(view -> {
                    Intent intent = new Intent();
                    intent.putExtra(EnterPasscodeView.EXTRA_ENCRYPTED_PASSWORD, encryptedPassword);
                    view.onEnterPasswordSuccess(intent);
                }), throwable -> {
                    // A failed check empties the line and its dots before the wrong-entry message
                    // is shown.
                    clearPasswordLine();
                    ifViewAttachedWithLockCheck(EnterPasscodeView::onEnterPasswordIncorrect);
                });
    }


    @Override
    void removeLastSymbolInPasswordLine() {
        // On an empty line nothing is removed, but the view is still refreshed with length 0.
        if (passwordInStr.length() > 0) {
            int index = passwordInStr.length() - 1;
            passwordInStr.deleteCharAt(index);
            passArray[index] = null;
        }
        ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passwordInStr.length()));
    }

    @Override
    void removeAllSymbolsInPasswordLine() {
        passArray[0] = null;
        passArray[1] = null;
        passArray[2] = null;
        passArray[3] = null;
        // clearPasswordLine empties the builder and refreshes the view with length 0.
        clearPasswordLine();
    }

    @Override
    void listenEnterFingerprintIfExist() {
        AppProtectionUtilsCompat.doAuthentication(new AppProtectionUtilsCompat.Callback() {
            @Override
            public void onSuccessful(String encryptedPassword) {
                // Sends the fingerprint result through an observable observed on the main thread,
                // so the view is updated there.
                ObservableCompat.get()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> ifViewAttachedWithLockCheck(view -> {
                            Intent intent = new Intent();
                            intent.putExtra(EnterPasscodeView.EXTRA_ENCRYPTED_PASSWORD, encryptedPassword);
                            view.onEnterPasswordSuccess(intent);
                        }), throwable -> {
                            clearPasswordLine();
                            ifViewAttachedWithLockCheck(EnterPasscodeView::onEnterPasswordIncorrect);
                        });
            }

            @Override
            public void onNonFatalFailure(int errMsgId, String errString) {
                ifViewAttachedWithLockCheck(view -> view.onFingerprintNonFatalFailure(errString));
            }

            @Override
            public void onFatalFailure(int errMsgId, String errString) {
                // An exception thrown while showing the fatal failure is logged to Crashlytics and
                // printed instead of being passed back to AppProtectionUtilsCompat.
                try {
                    ifViewAttachedWithLockCheck(view -> view.onFingerprintFatalFailure(errString));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    boolean isAppProtectedWithFingerprint() {
        return AppProtectionUtilsCompat.isAppProtectedWithFingerprint();
    }

    private void clearPasswordLine() {
        passwordInStr.setLength(0);
        ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passwordInStr.length()));
    }

    private String getPasswordLine() {
        // Returns the entered digits as a string, trimmed, for encryption.
        return passwordInStr.toString().trim();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        // Authentication is cancelled only under the same fingerprint-protection condition under
        // which the fragment starts it.
        if (isAppProtectedWithFingerprint()) {
            AppProtectionUtilsCompat.cancelAuthentication();
        }
    }
}
