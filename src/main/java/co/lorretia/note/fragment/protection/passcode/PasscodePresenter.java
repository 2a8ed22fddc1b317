/*
 * Abstract presenter contract for the passcode screen, bound to PasscodeView: it edits a password
 * line symbol by symbol and handles an entered-password Intent result.
 */
package co.lorretia.note.fragment.protection.passcode;

import android.content.Intent;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class PasscodePresenter extends BasePanelPresenter<PasscodeView> {

    abstract void setPassword();

    abstract int getPasswordLineLength();

    abstract void removeAllSymbolsInPasswordLine();

    abstract void removeLastSymbolInPasswordLine();

    abstract void addToPasswordLine(String symbol);

    abstract boolean isPasswordChangeMode();

    abstract void handleEnterPasswordResult(Intent data);
}
