/*
 * Collects a four-symbol passcode one key press at a time, encrypts the completed entry, and hands
 * the result to the view in an Intent; fingerprint authentication can deliver the same result.
 * Each key press appends to a shared StringBuilder and tells the view the new length. The fourth
 * press schedules validation, which ends in either onEnterPasswordSuccess or
 * onEnterPasswordIncorrect. A failed validation or a failed fingerprint delivery clears the entry.
 * Detaching the view cancels fingerprint authentication when the app is protected with
 * fingerprint.
 */
package co.lorretia.core.base.ui.fragment.protection.enter_passu441ode;

import android.annotation.SuppressLint;
import android.content.Intent;

import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class EnterPasscodePresenterImpl extends EnterPasscodePresenter {
    /**
     * Holds each entered symbol at its position. A slot is set on append and nulled on removal, so
     * it mirrors the first four symbols of passwordInStr.
     */
    private String[] passArray = new String[4];
    /**
     * The entered symbols in order. Its length, 0 to 4, is what the view is told, and its trimmed
     * text is what gets encrypted.
     */
    private StringBuilder passwordInStr = new StringBuilder();


    @SuppressLint("CheckResult")
    @Override
    void addToPasswordLine(final String symbol) {
        // The append runs inside the stream's map; the view update and the full check run on the
        // main thread. Example: after 1, 2 and 3, pressing 7 makes the text 1237, fills slot 3 and
        // emits true.
        ObservableCompat.getAsync()
                .map(o -> {
                    // Symbols after the fourth are ignored. The array slot is length - 1 after
                    // appending, so slots 0..3 fill in entry order. Only the fourth symbol
                    // starts a validation.
                    if (passwordInStr.length() < 4) {
                        passwordInStr.append(symbol);
                        passArray[passwordInStr.length() - 1] = symbol;
                        return passwordInStr.length() == 4;
                    }
                    return false;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isFull -> {
                    ifViewAttachedWithLockCheck(view -> {
                        view.onEnterPasswordLineChanged(passwordInStr.length());
                        if (isFull) {
                            // The view is told about the fourth symbol before validation is
                            // scheduled through HandlerUtils with a delay of 500.
                            HandlerUtils.postDelayed(this::validatePassword, 500);
                        }
                    });
                });
    }

    @SuppressLint("CheckResult")
    private void validatePassword(){
        // Encryption of the trimmed entry happens in map. A throw there lands in the error branch,
        // which empties the line and reports an incorrect passcode; a result is sent to the view
        // under EXTRA_ENCRYPTED_PASSWORD.
        ObservableCompat.getAsync()
                .map(o -> AppProtectionUtilsCompat.returnEncryptedPasscode(getPasswordLine()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        encryptedPassword -> ifViewAttachedWithLockCheck(view -> {
                            Intent intent = new Intent();
                            intent.putExtra(EnterPasscodeView.EXTRA_ENCRYPTED_PASSWORD, encryptedPassword);
                            view.onEnterPasswordSuccess(intent);
                        }),
                        throwable -> {
                            clearPasswordLine();
                            ifViewAttachedWithLockCheck(EnterPasscodeView::onEnterPasswordIncorrect);
                        });
    }

    @Override
    void removeLastSymbolInPasswordLine() {
        // On an empty line nothing is removed, but the view is still told the length, 0.
        if (passwordInStr.length() > 0) {
            final int removedIndexPosition = passwordInStr.length() - 1;
            passwordInStr.deleteCharAt(removedIndexPosition);
            passArray[removedIndexPosition] = null;
        }
        ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passwordInStr.length()));
    }

    @Override
    void removeAllSymbolsInPasswordLine() {
        passArray[0] = null;
        passArray[1] = null;
        passArray[2] = null;
        passArray[3] = null;
        clearPasswordLine();
    }

    @Override
    void listenEnterFingerprintIfExist() {
        AppProtectionUtilsCompat.doAuthentication(new AppProtectionUtilsCompat.Callback() {
            @SuppressLint("CheckResult")
            @Override
            public void onSuccessful(String encryptedPassword) {
                // The fingerprint callback already supplies the encrypted passcode. This stream
                // only moves delivery onto the main thread and builds the same Intent as the typed
                // path.
                ObservableCompat.get()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                o -> ifViewAttachedWithLockCheck(view -> {
                                    Intent intent = new Intent();
                                    intent.putExtra(EnterPasscodeView.EXTRA_ENCRYPTED_PASSWORD, encryptedPassword);
                                    view.onEnterPasswordSuccess(intent);
                                }),
                                throwable -> {
                                    clearPasswordLine();
                                    ifViewAttachedWithLockCheck(EnterPasscodeView::onEnterPasswordIncorrect);
                                });
            }

            @Override
            public void onNonFatalFailure(int errorCode, String errMsg) {
                ifViewAttachedWithLockCheck(view -> view.onFingerprintNonFatalFailure(errMsg));
            }

            @Override
            public void onFatalFailure(int errorCode, String errMsg) {
                // Any exception raised while reaching the view after a fatal fingerprint failure
                // is printed and swallowed, so it does not escape the callback.
                try {
                    ifViewAttachedWithLockCheck(view -> view.onFingerprintFatalFailure(errMsg));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    boolean isAppProtectedWithFingerprint() {
        return AppProtectionUtilsCompat.isAppProtectedWithFingerprint();
    }

    /**
     * Empties the entry and tells the view the length is now 0. Both failure paths and
     * removeAllSymbolsInPasswordLine call it.
     */
    final void clearPasswordLine() {
        passwordInStr.setLength(0);
        ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passwordInStr.length()));
    }

    private String getPasswordLine() {
        return passwordInStr.toString().trim();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);
        if (isAppProtectedWithFingerprint()) AppProtectionUtilsCompat.cancelAuthentication();
    }
}
