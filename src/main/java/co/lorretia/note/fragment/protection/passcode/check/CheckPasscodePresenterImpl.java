/*
 * Collects up to four keypad digits and, once four are in, checks them through
 * AppProtectionUtilsCompat, reporting to the attached view. Each change to the entered digits is
 * followed by onEnterPasswordLineChanged with the new length. A full entry triggers
 * validatePassword after 100 ms, which ends in either the encrypted passcode for success or a
 * cleared line and an error.
 */
package co.lorretia.note.fragment.protection.passcode.check;

import android.content.Intent;

import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class CheckPasscodePresenterImpl extends CheckPasscodePresenter {
    /**
     * Holds each digit at its position, kept in step with passwordInStr by the add and delete
     * methods.
     */
    private String[] passArray = new String[4];

    private StringBuilder passwordInStr = new StringBuilder();

    @Override
    void addToPasswordLine(String number) {
        ObservableCompat.getAsync()
                .map(isSuccess -> {
                    // A fifth or later digit is dropped. The index is the length minus one, so the
                    // first digit goes to slot 0 and the fourth to slot 3.
                    if (passwordInStr.length() < 4) {
                        passwordInStr.append(number);
                        passArray[passwordInStr.length() - 1] = number;
                    }

                    return true;
                })

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isSuccess ->
                        ifViewAttachedWithLockCheck(v -> {
                            v.onEnterPasswordLineChanged(passwordInStr.length());

                            // Only reaching exactly four digits schedules validation, 100 ms after
                            // the view has been told about the fourth cell.
                            if (passwordInStr.length() == 4)
                                HandlerUtils.postDelayed(this::validatePassword, 100);
                        })
                );
    }

    private void validatePassword() {
        // An exception from returnEncryptedPasscode reaches the error handler, which treats it as
        // a wrong passcode: the line is cleared and the view shakes.
        ObservableCompat.getAsync()
                .map(v -> AppProtectionUtilsCompat.returnEncryptedPasscode(getPasswordLine()))

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        password ->
                            ifViewAttachedWithLockCheck(v -> {
                                Intent data = new Intent();
                                data.putExtra(CheckPasscodeView.EXTRA_ENCRYPTED_PASSWORD, password);
                                v.onEnterPasswordSuccess(data);
                            }),

                        e -> {
                            clearPasswordLine();
                            ifViewAttachedWithLockCheck(CheckPasscodeView::onEnterPasswordIncorrect);
                        }
                );
    }

    @Override
    void removeLastSymbolInPasswordLine() {
        // On an empty line nothing is removed, but the view is still told the length is 0.
        if (passwordInStr.length() > 0) {
            int deletePosition = passwordInStr.length() - 1;
            passwordInStr.deleteCharAt(deletePosition);
            passArray[deletePosition] = null;
        }

        ifViewAttachedWithLockCheck(v -> v.onEnterPasswordLineChanged(passwordInStr.length()));
    }

    @Override
    void removeAllSymbolsInPasswordLine() {
        passArray[0] = null;
        passArray[1] = null;
        passArray[2] = null;
        passArray[3] = null;

        clearPasswordLine();
    }

    private void clearPasswordLine() {
        // passArray is not touched here, so removeAllSymbolsInPasswordLine nulls it first, while
        // the failure path in validatePassword clears only the string.
        passwordInStr.setLength(0);
        ifViewAttachedWithLockCheck(v -> v.onEnterPasswordLineChanged(passwordInStr.length()));
    }

    private String getPasswordLine() {
        return passwordInStr.toString().trim();
    }
}
