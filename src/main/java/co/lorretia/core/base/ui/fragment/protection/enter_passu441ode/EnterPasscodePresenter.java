package co.lorretia.core.base.ui.fragment.protection.enter_passu441ode;

import co.lorretia.core.mvp.BasePresenter;

/**
 * Presenter contract for the passcode screen. The fragment forwards each key press and the
 * fingerprint lifecycle to it.
 */
abstract class EnterPasscodePresenter extends BasePresenter<EnterPasscodeView> {

    /** check is app protected with fingerprint..*/
    abstract boolean isAppProtectedWithFingerprint();

    /** start listening fingerprint if exist */
    abstract void listenEnterFingerprintIfExist();

    /** add symbol to password line */
    abstract void addToPasswordLine(String symbol);

    /** просто удаляем символ из линии */
    abstract void removeLastSymbolInPasswordLine();
    /**
     * Clears the whole line. It is called on a long press of the delete key.
     */
    abstract void removeAllSymbolsInPasswordLine();
}
