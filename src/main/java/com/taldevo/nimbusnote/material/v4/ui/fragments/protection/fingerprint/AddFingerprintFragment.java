/*
 * Fingerprint enrolment screen: once content loads it asks the presenter to run the fingerprint
 * check. It closes itself with an activity result of OK after success, or CANCELED when the skip
 * button is tapped. Failures of either kind only show the error message in a snackbar and leave
 * the screen open.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.fingerprint;

import ablack13.blackhole_core.utils.DeviceUtils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;

public class AddFingerprintFragment extends BaseFragment<AddFingerprintView, AddFingerprintPresenter>
		implements AddFingerprintView {

	@Override
	protected boolean isNeedRetainInstance() {
		return true;
	}

	@Override
	public AddFingerprintPresenter createPresenter() {
		return new AddFingerprintPresenterImpl();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.v4_fragment_add_fingerprint;
	}

	@Override
	public void initUI(View rootView) {
		rootView.findViewById(R.id.btn_skip).setOnClickListener(v -> cancelAddFingerprint());
	}

	@Override
	public void loadToolbarsData() {
		super.loadToolbarsData();
		DeviceUtils.setStatusBarColor(getContext(), R.color.grey_dark_primary_color_dark);

	}

	@Override
	public void loadContentData() {
		super.loadContentData();
		// The check starts only after the base content load has run, not when the views are bound
		// in initUI.
		getPresenter().doFingerAuthentication();
	}

	private void cancelAddFingerprint() {
		// Skipping reports CANCELED to the calling activity before going back.
		getActivity().setResult(Activity.RESULT_CANCELED);
		getActivity().onBackPressed();
	}

	@Override
	public void onSuccessful() {
		Toast.makeText(getContext(), R.string.fingerprint_identification_added, Toast.LENGTH_LONG).show();
		// The result has to be set before onBackPressed, which leaves this screen.
		getActivity().setResult(Activity.RESULT_OK);
		getActivity().onBackPressed();
	}

	@Override
	public void onNonFatalFailure(int errorCode, String errorMsg) {
		// A non-fatal failure keeps the screen open, so the user can retry or skip.
		SnackbarCompat.getInstance(getContext(), errorMsg).show();
	}

	@Override
	public void onFatalFailure(int errorCode, String errorMsg) {
		SnackbarCompat.getInstance(getContext(), errorMsg).show();
	}
}
