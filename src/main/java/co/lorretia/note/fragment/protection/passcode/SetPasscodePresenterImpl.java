/*
 * Keeps the typed digits in a StringBuilder used for saving and in a four-slot array used for the
 * indicators. Every add or remove updates both and reports them to the view. Change mode applies
 * when the app is already protected by a passcode. In that mode, the old encrypted password taken
 * from the check-passcode result is passed along with the new digits. Otherwise a fresh passcode
 * is created. After saving, the view is sent to fingerprint enrollment if fingerprints are
 * supported but not yet enabled, and to plain success otherwise.
 */
package co.lorretia.note.fragment.protection.passcode;

import android.content.Intent;

import co.lorretia.core.utils.ObservableCompat;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;

import io.reactivex.android.schedulers.AndroidSchedulers;

class SetPasscodePresenterImpl extends SetPasscodePresenter {

  /**
   * Index i holds the i-th digit, or null while that position is empty.
   */
  private String[] passArray = new String[4];
  private StringBuilder passwordInStr = new StringBuilder();
  /**
   * Null until handleEnterPasswordResult's subscription delivers a value.
   */
  private String oldEncryptedPassword;

  @Override void setPassword() {
    if (isPasswordChangeMode()){
      changePasscode();
    }else {
      createPasscode();
    }
  }

  private void changePasscode(){
    AppProtectionUtilsCompat.changePasscode(getOldPassword(), getPasswordLine());
    if (AppProtectionUtilsCompat.isFingerprintSupported() && !AppProtectionUtilsCompat.isAppProtectedWithFingerprint()){
      ifViewAttachedWithLockCheck(SetPasscodeView::addFingerprintIdentification);
    }else {
      ifViewAttachedWithLockCheck(SetPasscodeView::onSetPasswordSuccess);
    }
  }

  private void createPasscode(){
    AppProtectionUtilsCompat.createPasscode(getPasswordLine());
    if (AppProtectionUtilsCompat.isFingerprintSupported() && !AppProtectionUtilsCompat.isAppProtectedWithFingerprint()){
      ifViewAttachedWithLockCheck(SetPasscodeView::addFingerprintIdentification);
    }else {
      ifViewAttachedWithLockCheck(SetPasscodeView::onSetPasswordSuccess);
    }
  }

  private String getOldPassword(){
    return oldEncryptedPassword;
  }

  @Override void addToPasswordLine(String pass) {
    // Input is capped at four digits. For example, after 1234, a fifth digit is dropped and the
    // view is not called.
    if (passwordInStr.length() < 4) {
      passwordInStr.append(pass);
      // The new digit goes to index length minus one, so the second digit lands in passArray[1].
      passArray[passwordInStr.length() - 1] = pass;
      ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passArray, passwordInStr.length()));
    }
  }

  @Override void removeLastSymbolInPasswordLine() {
    // On an empty buffer this does nothing and sends no view update.
    if (getPasswordLineLength() > 0) {
      int lastIndex = getPasswordLineLength() - 1;
      passwordInStr.deleteCharAt(lastIndex);
      passArray[lastIndex] = null;
      ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passArray, passwordInStr.length()));
    }
  }

  @Override void removeAllSymbolsInPasswordLine() {
    passArray[0] = null;
    passArray[1] = null;
    passArray[2] = null;
    passArray[3] = null;
    passwordInStr.setLength(0);
    ifViewAttachedWithLockCheck(view -> view.onEnterPasswordLineChanged(passArray, passwordInStr.length()));
  }

  private String getPasswordLine() {
    // trim only matters if whitespace was appended, since the fragment sends single digits only.
    return passwordInStr.toString().trim();
  }

  @Override int getPasswordLineLength() {
    return passwordInStr.length();
  }

  @Override boolean isPasswordChangeMode() {
    // Derived on every call from the stored protection state, not cached.
    return AppProtectionUtilsCompat.isAppProtectedByPasscode();
  }

  @Override void handleEnterPasswordResult(Intent data) {
    if (data == null) return;
    // Reads the extra through ObservableCompat.getAsync and stores it on the main thread. An error
    // closes the screen through onEnterPasswordResultError.
    ObservableCompat.getAsync()
            .map(bool -> data.getStringExtra("extra_encrypted_password"))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(oldEncryptedPassword -> this.oldEncryptedPassword = oldEncryptedPassword,
                    e -> ifViewAttachedWithLockCheck(SetPasscodeView::onEnterPasswordResultError));
  }
}
