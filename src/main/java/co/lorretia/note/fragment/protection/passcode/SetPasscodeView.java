/*
 * Callbacks the presenter uses to drive the set-passcode screen, along with a SET/CHANGE mode
 * enum.
 */
package co.lorretia.note.fragment.protection.passcode;

import co.lorretia.core.mvp.BaseView;

public interface SetPasscodeView extends BaseView {
  void onSetPasswordSuccess();
  void onEnterPasswordLineChanged(String[] passArray, int length);
  void addFingerprintIdentification();
  void onEnterPasswordResultError();
  enum Mode{
    SET,
    CHANGE
  }
}
