/*
 * Four-digit passcode entry screen that either sets a first passcode or, when the app is already
 * passcode-protected, changes it. In change mode, loading content first opens the old-password
 * screen for a result; an OK result's Intent goes to the presenter, and any other result leaves
 * this screen. Keypad taps go to the presenter, which keeps the digits and calls
 * onEnterPasswordLineChanged to fill the four cells and to show the done icon only at four digits.
 * Tapping the done icon saves through the presenter, which answers with onSetPasswordSuccess.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.passcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.fragments.manager.OpenFragmentManager;
import com.taldevo.nimbusnote.material.v4.ui.views.ToolbarLayoutView;

public class PasscodeFragment extends BaseFragment<PasscodeView, PasscodePresenter>
		implements PasscodeView, View.OnClickListener, View.OnLongClickListener {

	/**
	 * Ties the old-password screen's result back to this fragment in onActivityResult; results for
	 * any other request code get no handling here beyond the superclass.
	 */
	private static final int PASSWORD_REQUEST_CODE = 11137;

	/**
	 * The four digit cells, filled left to right from the presenter's digit array.
	 */
	private TextView tvPass1;
	private TextView tvPass2;
	private TextView tvPass3;
	private TextView tvPass4;
	private ToolbarLayoutView toolbar;
	private TextView tvTitle;

	public static PasscodeFragment newInstance() {
		return new PasscodeFragment();
	}

	@Override
	protected boolean isNeedRetainInstance() {
		return true;
	}

	@Override
	public int getLayoutRes() {
		return R.layout.v4_fragment_create_passcode;
	}

	@Override
	public PasscodePresenter createPresenter() {
		return new PasscodePresenterImpl();
	}

	@Override
	public void initUI(View rootView) {
		toolbar = rootView.findViewById(R.id.toolbar_);
		tvTitle = rootView.findViewById(R.id.toolbar_title);

		tvPass1 = rootView.findViewById(R.id.ivPass1_access_pass);
		tvPass2 = rootView.findViewById(R.id.ivPass2_access_pass);
		tvPass3 = rootView.findViewById(R.id.ivPass3_access_pass);
		tvPass4 = rootView.findViewById(R.id.ivPass4_access_pass);

		rootView.findViewById(R.id.btn0_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn1_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn2_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn3_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn4_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn5_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn6_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn7_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn8_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btn9_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btnDelete_access_dialog).setOnClickListener(this);
		rootView.findViewById(R.id.btnDelete_access_dialog).setOnLongClickListener(this);
	}

	@Override
	public void loadToolbarsData() {
		super.loadToolbarsData();
		// Change mode asks for a new passcode, since the old one is collected on a separate
		// screen.
		tvTitle.setText(getPresenter().isPasswordChangeMode() ? R.string.enter_new_passcode : R.string.text_set_pass);
		// The icon is set and wired to setPassword, then hidden unless four digits are held;
		// reading the length from the presenter lets a rebuilt screen with a full line keep the
		// icon.
		toolbar.setNavigation(R.drawable.ic_actionbar_donewhite);
		toolbar.setNavigationOnIcoClickListener(() -> getPresenter().setPassword());
		if(getPresenter().getPasswordLineLength() < 4) {
			hideDoneIco();
        } else {
			showDoneIco();
        }
	}

	@Override
	public void loadContentData() {
		super.loadContentData();
		// CANCELED is set up front, so leaving by any path other than a successful save reports
		// cancellation.
		getActivity().setResult(Activity.RESULT_CANCELED);
		// A change needs the old password before a new one can be saved, so the old-password
		// screen opens at once.
		if(getPresenter().isPasswordChangeMode()) {
			requestEnterOldPassword();
		}
	}

	private void requestEnterOldPassword() {
		OpenFragmentManager.openEnterOldPassword(this, PASSWORD_REQUEST_CODE);
	}

	private void showDoneIco() {
		toolbar.setNavigation(R.drawable.ic_actionbar_donewhite);
	}

	private void hideDoneIco() {
		// A null drawable clears the icon; showDoneIco puts back the same drawable set in
		// loadToolbarsData.
		toolbar.setNavigation(null);
	}

	@Override
	public void onClick(View v) {
		// Each digit button appends its digit as a one-character string, and the presenter drops
		// input past four digits; a plain tap on delete removes only the last digit.
		switch (v.getId()) {
			case R.id.btn1_access_dialog:
				getPresenter().addToPasswordLine("1");
				break;
			case R.id.btn2_access_dialog:
				getPresenter().addToPasswordLine("2");
				break;
			case R.id.btn3_access_dialog:
				getPresenter().addToPasswordLine("3");
				break;
			case R.id.btn4_access_dialog:
				getPresenter().addToPasswordLine("4");
				break;
			case R.id.btn5_access_dialog:
				getPresenter().addToPasswordLine("5");
				break;
			case R.id.btn6_access_dialog:
				getPresenter().addToPasswordLine("6");
				break;
			case R.id.btn7_access_dialog:
				getPresenter().addToPasswordLine("7");
				break;
			case R.id.btn8_access_dialog:
				getPresenter().addToPasswordLine("8");
				break;
			case R.id.btn9_access_dialog:
				getPresenter().addToPasswordLine("9");
				break;
			case R.id.btn0_access_dialog:
				getPresenter().addToPasswordLine("0");
				break;
			case R.id.btnDelete_access_dialog:
				getPresenter().removeLastSymbolInPasswordLine();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		// Only the delete button handles a long press, clearing every digit; returning true
		// consumes the press, so the ordinary click does not also fire and delete one more.
		boolean ret = false;
		switch (v.getId()) {
			case R.id.btnDelete_access_dialog:
				getPresenter().removeAllSymbolsInPasswordLine();
				ret = true;
				break;
			default:
				break;
		}
		return ret;
	}

	@Override
	public void onSetPasswordSuccess() {
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().onBackPressed();
	}

	@Override
	public void onNewPasswordCancel() {
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().onBackPressed();
	}

	@Override
	public void onEnterPasswordLineChanged(String[] passwordChars, int length) {
		tvPass1.setText(passwordChars[0]);
		tvPass2.setText(passwordChars[1]);
		tvPass3.setText(passwordChars[2]);
		tvPass4.setText(passwordChars[3]);
		if(length == 4) {
			showDoneIco();
        } else {
			hideDoneIco();
        }
	}

	@Override
	public void onEnterPasswordResultError() {
		// Failing to read the old password leaves the screen as cancelled.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().onBackPressed();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// An OK result carries the old encrypted password in its Intent; any other result closes
		// this screen, since a change cannot go on without it.
		if(requestCode == PASSWORD_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				getPresenter().handleEnterPasswordResult(data);
			} else {
				getActivity().onBackPressed();
			}
		}
	}
}
