package com.taldevo.nimbusnote.material.v4.ui.fragments.protection;

import android.content.Intent;

import com.taldevo.nimbusnote.material.v4.architecture.BasePanelPresenter;

/**
 * Presenter contract for the protection panel. Each handleFrom* method receives the Intent
 * returned for the matching request code in ProtectionFragment, and that Intent may be null.
 */
abstract class ProtectionPresenter extends BasePanelPresenter<ProtectionView> {
    abstract void loadList();

    /**
     * Index into password_timeout_items, the same scale that setCurrentPasswordTimeout accepts.
     */
    abstract int getCurrentPasswordTimeoutIndex();

    abstract void setCurrentPasswordTimeout(int index);

    abstract boolean isLargeScreen();

    abstract boolean isAppProtectedByPassword();

    abstract boolean isAppProtectedByFingerprint();

    abstract boolean isAppWidgetsProtectWithPasscode();

    abstract boolean isFingerprintSupported();

    abstract void deleteFingerprintIdentification();

    abstract void handleFromSetPasswordResult(Intent data);

    abstract void handleFromAddFingerprintResult(Intent data);

    abstract void handleFromChangeFingerprint(Intent data);

    abstract void handleFromEnterPasscodeForDeletePasscode(Intent data);

    abstract void handleFromEnterPasscodeForChangeFingerprint(Intent data);

    abstract void handleFromChangePasscode(Intent data);

    abstract void onPostResumeTrigger();

    abstract void invertAppWidgetsProtectByPasscode();
}
