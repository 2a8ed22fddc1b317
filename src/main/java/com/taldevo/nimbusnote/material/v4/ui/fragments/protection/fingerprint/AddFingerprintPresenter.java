package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.fingerprint;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Runs the fingerprint check and reports its outcome to the attached view.
 */
abstract class AddFingerprintPresenter extends BasePanelPresenter<AddFingerprintView> {

	abstract void doFingerAuthentication();
}
