/*
 * Runs fingerprint enrollment for a screen with no toolbar, and starts it through the presenter
 * once content data loads. A success shows a toast and then closes the host activity with
 * RESULT_OK. The skip button closes it with RESULT_CANCELED. A failed recognition shows a snackbar
 * and leaves the screen open. The presenter reports back through onSuccessful and onFailure, and
 * the fragment turns each into a result for the caller.
 */
package co.lorretia.note.fragment.protection.fingerprint;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.SnackCompat;

import com.bvblogic.nimbusnote.R;

public class AddFingerprintFragment extends BaseFragment<AddFingerprintView, AddFingerprintPresenter> implements AddFingerprintView{
    @Override
    public AddFingerprintPresenter createPresenter() {
        return new AddFingerprintPresenterImpl();
    }

    @Override
    public void initUI(View rootView) {
        rootView.findViewById(R.id.btn_skip).setOnClickListener(v -> cancelAddFingerprint());
    }

    @Override
    public void inflateToolbar() {
        super.inflateToolbar();
        // The base toolbar is built first and then hidden, so this screen shows no toolbar.
        getCurrentToolbar().setVisibility(View.GONE);
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        getPresenter().doFingerAuthentication();
    }

    private void cancelAddFingerprint() {
        // The result must be set before onBackPressed, or the caller would not see the
        // cancellation.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().onBackPressed();
    }

    @Override public void onSuccessful() {
        // getContext returns null once the fragment is detached, and a late success callback can
        // arrive then, so the toast is skipped instead of crashing.
        if(getContext() != null) {
            Toast.makeText(getContext(), co.lorretia.core.R.string.fingerprint_identification_added, Toast.LENGTH_LONG)
                    .show();
        }
        // If there is no activity, there is nothing to hand a result to or close.
        if (getActivity() != null) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().onBackPressed();
        }
    }

    @Override public void onFailure() {
        SnackCompat.getInstance(getContext(), co.lorretia.core.R.string.fingerprint_recognition_failed).show();
    }

    @Override public int getLayoutRes() {
        return R.layout.v4_fragment_add_fingerprint;
    }
}
