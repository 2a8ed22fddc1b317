/*
 * Gives a four-digit passcode entry screen. Each digit and delete button forwards to the
 * presenter, which holds the typed digits. The presenter calls back onEnterPasswordLineChanged,
 * which ticks four indicator views and switches the toolbar navigation between a back arrow and a
 * done icon. If a passcode already exists (change mode), loading first launches a check-passcode
 * activity. An OK result from it goes to the presenter, and any other result closes this screen.
 * Done makes the presenter save, and the fragment then closes with RESULT_OK, either directly or
 * after opening fingerprint enrollment.
 */
package co.lorretia.note.fragment.protection.passcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;

import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.view.IToolbar;
import co.lorretia.nimbusnote.activities.base.OnePanelActivity;
import co.lorretia.nimbusnote.activities.PasswordActivity;
import co.lorretia.note.fragment.protection.fingerprint.AddFingerprintFragment;
import co.lorretia.note.fragment.protection.passcode.check.CheckPasscodeView;

import com.bvblogic.nimbusnote.R;

public class SetPasscodeFragment extends BasePanelFragment<SetPasscodeView, SetPasscodePresenter>
    implements SetPasscodeView, View.OnClickListener, View.OnLongClickListener {

  /**
   * Request code used to recognise the check-passcode result in onActivityResult.
   */
  private static final int REQUEST_CHECK_PASSCODE = 11137;

  /**
   * There is one indicator per digit position. Each is checked and enabled while its position
   * holds a digit.
   */
  private CheckedTextView tvPass1;
  private CheckedTextView tvPass2;
  private CheckedTextView tvPass3;
  private CheckedTextView tvPass4;

  @Override public SetPasscodePresenter createPresenter() {
    return new SetPasscodePresenterImpl();
  }

  @Override public void initUI(View root) {
    tvPass1 = root.findViewById(R.id.cb_input_1);
    tvPass2 = root.findViewById(R.id.cb_input_2);
    tvPass3 = root.findViewById(R.id.cb_input_3);
    tvPass4 = root.findViewById(R.id.cb_input_4);

    root.findViewById(R.id.btn0).setOnClickListener(this);
    root.findViewById(R.id.btn1).setOnClickListener(this);
    root.findViewById(R.id.btn2).setOnClickListener(this);
    root.findViewById(R.id.btn3).setOnClickListener(this);
    root.findViewById(R.id.btn4).setOnClickListener(this);
    root.findViewById(R.id.btn5).setOnClickListener(this);
    root.findViewById(R.id.btn6).setOnClickListener(this);
    root.findViewById(R.id.btn7).setOnClickListener(this);
    root.findViewById(R.id.btn8).setOnClickListener(this);
    root.findViewById(R.id.btn9).setOnClickListener(this);
    root.findViewById(R.id.btnDel).setOnClickListener(this);
    // Delete has two gestures: a single click removes the last digit, and a long press clears all
    // of them.
    root.findViewById(R.id.btnDel).setOnLongClickListener(this);
  }

  @Override public void inflateToolbar() {
    super.inflateToolbar();
    IToolbar toolbar = getCurrentToolbar();
    // Views and menu are cleared, and the title depends on whether a passcode already exists,
    // which is what change mode checks.
    toolbar.removeAllViews();
    toolbar.clearMenu();
    toolbar.setTitle(getPresenter().isPasswordChangeMode()
        ? co.lorretia.core.R.string.enter_new_passcode
        : co.lorretia.core.R.string.text_set_pass);
  }

  @Override public void loadContentData() {
    super.loadContentData();
    // Any exit defaults to cancelled. Only the success paths overwrite this with RESULT_OK.
    getActivity().setResult(Activity.RESULT_CANCELED);
    // The done icon appears only once four digits are present. With fewer, the navigation is a
    // plain back arrow.
    if (getPresenter().getPasswordLineLength() < 4) hideDoneIco();
    else showDoneIco();
    // Change mode needs the current passcode confirmed before a new one can be saved.
    if (getPresenter().isPasswordChangeMode()) requestEnterOldPassword();
  }

  private void requestEnterOldPassword() {
    // Any exception while starting the check activity is ignored, and the screen stays as it is.
    try {
      startActivityForResult(
          PasswordActivity.Companion.getCheckCodeStartIntent(getContext(), CheckPasscodeView.MODE.CHECK),
          REQUEST_CHECK_PASSCODE);
    } catch (Exception ignored) {
    }
  }

  private void showDoneIco() {
    getCurrentToolbar().setNavigation(R.drawable.ic_done_styled);
    // Saving is triggered only from this done icon, and the presenter picks create or change.
    getCurrentToolbar().setNavigationListener(() -> getPresenter().setPassword());
  }

  private void hideDoneIco() {
    getCurrentToolbar().setNavigation(co.lorretia.core.R.drawable.ic_back_arrow_styled);
    // Going back here keeps the RESULT_CANCELED set at load.
    getCurrentToolbar().setNavigationListener(() -> getActivity().onBackPressed());
  }

  @Override public void onClick(View v) {
    // Each digit button sends its digit as a one-character string. The presenter drops input
    // beyond four digits.
    switch (v.getId()) {
      case R.id.btn0:
        getPresenter().addToPasswordLine("0");
        break;
      case R.id.btn1:
        getPresenter().addToPasswordLine("1");
        break;
      case R.id.btn2:
        getPresenter().addToPasswordLine("2");
        break;
      case R.id.btn3:
        getPresenter().addToPasswordLine("3");
        break;
      case R.id.btn4:
        getPresenter().addToPasswordLine("4");
        break;
      case R.id.btn5:
        getPresenter().addToPasswordLine("5");
        break;
      case R.id.btn6:
        getPresenter().addToPasswordLine("6");
        break;
      case R.id.btn7:
        getPresenter().addToPasswordLine("7");
        break;
      case R.id.btn8:
        getPresenter().addToPasswordLine("8");
        break;
      case R.id.btn9:
        getPresenter().addToPasswordLine("9");
        break;
      case R.id.btnDel:
        getPresenter().removeLastSymbolInPasswordLine();
        break;
      default:
        break;
    }
  }

  /**
   * Returning true consumes the long press, so no click fires after it and a single digit is not
   * also removed. Other views return false.
   */
  @Override public boolean onLongClick(View v) {
    switch (v.getId()) {
      case R.id.btnDel:
        getPresenter().removeAllSymbolsInPasswordLine();
        return true;
      default:
        return false;
    }
  }

  @Override public void addFingerprintIdentification() {
    // Enrollment opens in a new activity, and this one closes with OK at once. The caller
    // therefore sees success before the fingerprint step has finished.
    startActivity(OnePanelActivity.Companion.getStartIntent(getActivity(), AddFingerprintFragment.class));
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().onBackPressed();
  }

  @Override public void onSetPasswordSuccess() {
    getActivity().setResult(Activity.RESULT_OK);
    getActivity().onBackPressed();
  }

  /**
   * A null slot means an empty position. For example, after typing 1 and 2 the first two
   * indicators are checked, the last two are cleared, and the back arrow shows.
   */
  @Override public void onEnterPasswordLineChanged(String[] passArray, int length) {
    fillSuccessInput(tvPass1, passArray[0]);
    fillSuccessInput(tvPass2, passArray[1]);
    fillSuccessInput(tvPass3, passArray[2]);
    fillSuccessInput(tvPass4, passArray[3]);
    if (length == 4) showDoneIco();
    else hideDoneIco();
  }

  private void fillSuccessInput(CheckedTextView pass, String c) {
    if (c == null){
      pass.setChecked(false);
      pass.setEnabled(false);
    }else {
      pass.setChecked(true);
      pass.setEnabled(true);
    }
  }

  /**
   * This runs when the old encrypted password could not be read from the check result. The screen
   * closes as cancelled.
   */
  @Override public void onEnterPasswordResultError() {
    getActivity().setResult(Activity.RESULT_CANCELED);
    getActivity().onBackPressed();
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the check-passcode request is handled. If the user backs out of the check, this screen
    // closes too, and the caller sees the RESULT_CANCELED set at load.
    if (requestCode == REQUEST_CHECK_PASSCODE){
      if (resultCode == Activity.RESULT_OK){
        getPresenter().handleEnterPasswordResult(data);
      }else {
        getActivity().onBackPressed();
      }
    }
  }

  @Override public int getLayoutRes() {
    return R.layout.fragment_passcode;
  }
}
