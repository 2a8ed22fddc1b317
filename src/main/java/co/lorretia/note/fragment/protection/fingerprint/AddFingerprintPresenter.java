/*
 * Presenter contract for the add-fingerprint screen; the view starts the fingerprint check here.
 */
package co.lorretia.note.fragment.protection.fingerprint;

import co.lorretia.note.fragment.BasePanelPresenter;

abstract class AddFingerprintPresenter extends BasePanelPresenter<AddFingerprintView> {

    abstract void doFingerAuthentication();
}
