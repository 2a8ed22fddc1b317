/*
 * Keeps the passcode being typed in two parallel forms: a StringBuilder for its text and length,
 * and a four-slot array for the view's cells. Every change is reported to the view with both.
 * Saving either creates a passcode or, when one exists, changes it using the old encrypted
 * password read earlier from the old-password screen's result.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.passcode;

import android.content.Intent;

import com.taldevo.nimbusnote.material.v4.utils.ObservableCompat;
import com.taldevo.nimbusnote.utils.AppProtectionUtilsCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

class PasscodePresenterImpl extends PasscodePresenter {

	private static final String EXTRA_ENCRYPTED_PASSWORD = "extra_encrypted_password";

	/**
	 * Slot i holds digit i+1 of the line, or null when that digit is not typed yet; it stays in
	 * step with passwordInStr.
	 */
	private String[] passArray = new String[4];
	private StringBuilder passwordInStr = new StringBuilder();
	private String oldEncryptedPassword;

	@Override
	void setPassword() {
		if(isPasswordChangeMode()) {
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
		if (passwordInStr.length() < 4) {
			passwordInStr.append(symbol);
			// The new length minus one is the slot just filled: with two digits typed, a third
			// makes the length 3 and writes slot 2.
			passArray[passwordInStr.length() - 1] = symbol;
			ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passArray, passwordInStr.length()));
		}
	}

	@Override
	void removeLastSymbolInPasswordLine() {
		if (getPasswordLineLength() > 0) {
			final int index = getPasswordLineLength() - 1;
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
		return AppProtectionUtilsCompat.isAppProtectedByPasscode();
	}

	@Override
	void handleEnterPasswordResult(Intent data) {
		if (data != null) {
			// The extra is read inside the stream, and the result is applied on the main thread;
			// an error there is reported to the view, and a null Intent changes nothing.
			ObservableCompat.getAsync()
					.map(i -> data.getStringExtra(EXTRA_ENCRYPTED_PASSWORD))
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(password -> oldEncryptedPassword = password,
							throwable -> ifViewAttachedWithLockCheck(PasscodeView::onEnterPasswordResultError));
		}
	}
}
