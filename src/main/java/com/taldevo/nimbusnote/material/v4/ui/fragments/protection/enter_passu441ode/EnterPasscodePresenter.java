/*
 * Contract the fragment calls to edit the passcode line and start fingerprint listening; results
 * come back through EnterPasscodeView.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.enter_passu441ode;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

abstract class EnterPasscodePresenter extends BasePanelPresenter<EnterPasscodeView> {

    abstract void addToPasswordLine(String str);

    abstract void removeLastSymbolInPasswordLine();

    abstract void removeAllSymbolsInPasswordLine();

    abstract void listenEnterFingerprintIfExist();

    abstract boolean isAppProtectedWithFingerprint();
}
