/*
 * Contract the set-passcode fragment relies on: editing the digit buffer, reading its length,
 * testing for change mode, saving, and passing on the check-passcode activity result.
 */
package co.lorretia.note.fragment.protection.passcode;

import android.content.Intent;

import co.lorretia.note.fragment.BasePanelPresenter;

public abstract class  SetPasscodePresenter extends BasePanelPresenter<SetPasscodeView> {
  abstract void setPassword();
  abstract void addToPasswordLine(String pass);
  abstract void removeLastSymbolInPasswordLine();
  abstract void removeAllSymbolsInPasswordLine();
  abstract int getPasswordLineLength();
  abstract boolean isPasswordChangeMode();
  abstract void handleEnterPasswordResult(Intent data);
}
