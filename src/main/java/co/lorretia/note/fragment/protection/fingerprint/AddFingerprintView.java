package co.lorretia.note.fragment.protection.fingerprint;

import co.lorretia.core.mvp.BaseView;

/**
 * The two outcomes of a fingerprint check.
 */
interface AddFingerprintView extends BaseView {

    void onSuccessful();

    void onFailure();
}
