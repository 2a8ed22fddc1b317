/*
 * Declares, without bodies, the operations a concrete subclass must supply for this screen, tied
 * to ProtectionView through BasePanelPresenter. Reads of protection state, updates such as the
 * timeout or widget toggle, and handlers for returned Intents are all package-private abstract
 * methods.
 */
package co.lorretia.note.fragment.protection;

import android.content.Intent;

import co.lorretia.note.fragment.BasePanelPresenter;

/**
 * The passcode settings screen: its rows, the timeout, the widget and fingerprint options, and the
 * results of the passcode screens it opens.
 */
abstract class ProtectionPresenter extends BasePanelPresenter<ProtectionView> {

    abstract void loadList();

    /**
     * The timeout is passed as an int index; how each index maps to a duration is left to the
     * subclass.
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
