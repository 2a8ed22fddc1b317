package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.passcode;

import android.content.Intent;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Holds the passcode being typed, at most four digits, and decides between set and change mode.
 */
public abstract class PasscodePresenter extends BasePanelPresenter<PasscodeView> {

	abstract void setPassword();

	abstract int getPasswordLineLength();

	abstract void removeAllSymbolsInPasswordLine();

	abstract void removeLastSymbolInPasswordLine();

	abstract void addToPasswordLine(String symbol);

	abstract boolean isPasswordChangeMode();

	abstract void handleEnterPasswordResult(Intent data);
}
