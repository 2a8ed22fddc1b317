package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.passcode;

import ablack13.blackhole_core.mvp.BaseView;

/**
 * Callbacks from the passcode presenter to its screen.
 */
public interface PasscodeView extends BaseView {

	void onSetPasswordSuccess();

	void onNewPasswordCancel();

	void onEnterPasswordLineChanged(String[] passwordChars, int length);

	void onEnterPasswordResultError();

	enum MODE {
		SET, CHANGE
	}
}
