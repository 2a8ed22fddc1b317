package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.fingerprint;

import ablack13.blackhole_core.mvp.BaseView;

/**
 * Callbacks for the three outcomes of a fingerprint check. The error code is passed through as
 * received.
 */
interface AddFingerprintView extends BaseView {
	void onSuccessful();

	void onNonFatalFailure(int errorCode, String errorMsg);

	void onFatalFailure(int errorCode, String errorMsg);
}
