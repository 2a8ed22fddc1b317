/*
 * Starts a fingerprint check through AppProtectionUtilsCompat and turns its callback into view
 * calls. Success switches fingerprint identification on and calls onSuccessful. Non-fatal and
 * fatal failures both call onFailure, and the error code and message go unused.
 */
package co.lorretia.note.fragment.protection.fingerprint;

import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;

public class AddFingerprintPresenterImpl extends AddFingerprintPresenter {

    @Override
    void doFingerAuthentication() {
        AppProtectionUtilsCompat.doAuthentication(new AppProtectionUtilsCompat.Callback() {
            @Override
            public void onSuccessful(String encryptedPassword) {
                // Stored before the view hears of it, and whether or not a view is attached.
                AppProtectionUtilsCompat.setFingerprintIdentification(true);
                ifViewAttachedWithLockCheck(AddFingerprintView::onSuccessful);
            }

            @Override
            public void onNonFatalFailure(int errorCode, String errorMsg) {
                ifViewAttachedWithLockCheck(AddFingerprintView::onFailure);
            }

            @Override
            public void onFatalFailure(int errorCode, String errorMsg) {
                ifViewAttachedWithLockCheck(AddFingerprintView::onFailure);
            }
        });
    }

    @Override
    public void detachView(boolean retainInstance) {
        // A running check is cancelled on every detach.
        super.detachView(retainInstance);
        AppProtectionUtilsCompat.cancelAuthentication();
    }
}
