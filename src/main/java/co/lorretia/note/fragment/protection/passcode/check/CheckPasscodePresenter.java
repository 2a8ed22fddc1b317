/*
 * Declares the three keypad actions a passcode presenter must handle: add a digit, delete the last
 * one, or clear all.
 */
package co.lorretia.note.fragment.protection.passcode.check;

import co.lorretia.core.mvp.BasePresenter;

abstract class CheckPasscodePresenter extends BasePresenter<CheckPasscodeView> {
    abstract void addToPasswordLine(String number);

    abstract void removeLastSymbolInPasswordLine();

    abstract void removeAllSymbolsInPasswordLine();

}
