/*
 * Runs the fingerprint check through AppProtectionUtilsCompat and hands each outcome to the view
 * through ifViewAttachedWithLockCheck. On success it first turns on fingerprint identification, so
 * the flag is set before, and apart from, the view call.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.fingerprint;

import com.taldevo.nimbusnote.utils.AppProtectionUtilsCompat;

public class AddFingerprintPresenterImpl extends AddFingerprintPresenter {

	@Override
	void doFingerAuthentication() {
		AppProtectionUtilsCompat.doAuthentication(new AppProtectionUtilsCompat.Callback() {
			@Override
			public void onSuccessful(String encryptedPassword) {
				AppProtectionUtilsCompat.setFingerprintIdentification(true);
				ifViewAttachedWithLockCheck(AddFingerprintView::onSuccessful);
			}

			@Override
			public void onNonFatalFailure(int errorCode, String errorMsg) {
				ifViewAttachedWithLockCheck(view -> view.onNonFatalFailure(errorCode, errorMsg));
			}

			@Override
			public void onFatalFailure(int errorCode, String errorMsg) {
				ifViewAttachedWithLockCheck(view -> view.onFatalFailure(errorCode, errorMsg));
			}
		});
	}

	@Override
	public void detachView(boolean retainInstance) {
		super.detachView(retainInstance);
		// Detaching the view also cancels the authentication started in doFingerAuthentication.
		AppProtectionUtilsCompat.cancelAuthentication();
	}
}
