/*
 * Drives a four-dot passcode entry screen with an optional fingerprint path. Keypad taps are only
 * forwarded to the presenter, which keeps the entered line and answers through the view callbacks
 * here. The line length redraws the dots, success returns RESULT_OK with data and closes, a wrong
 * code shows a snackbar, and cancelling returns RESULT_CANCELED. The mode, read in onCreate, picks
 * the title, and fingerprint listening starts on each resume when the presenter reports that the
 * app is fingerprint-protected.
 */
package co.lorretia.core.base.ui.fragment.protection.enter_passu441ode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.lorretia.core.R;
import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.SnackbarCompat;
import co.lorretia.core.ui.view.swirl.SwirlViewCompat;
import co.lorretia.core.utils.HandlerUtils;

public class EnterPasscodeFragment extends BaseFragment<EnterPasscodeView,EnterPasscodePresenter> implements EnterPasscodeView, View.OnClickListener, View.OnLongClickListener  {

    /**
     * Key shared by addExtrasForBaseIntent, which writes the mode name into an Intent, and
     * getExtrasFromArgs, which reads it back from the fragment arguments.
     */
    private static final String ARG_PASSWORD_MODE = "arg_password_mode";

    private ImageView       ivPass1;
    private ImageView       ivPass2;
    private ImageView       ivPass3;
    private ImageView       ivPass4;
    private SwirlViewCompat swirlView;

    private TextView        tvTitle;

    /**
     * Stays ENTER when the fragment has no arguments.
     */
    private EnterPasscodeView.MODE currMode = EnterPasscodeView.MODE.ENTER;

    public static EnterPasscodeFragment newInstance() {
        return new EnterPasscodeFragment();
    }

    public static void addExtrasForBaseIntent(Intent intent, EnterPasscodeView.MODE mode) {
        intent.putExtra(ARG_PASSWORD_MODE, mode.name());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getExtrasFromArgs();
    }

    private void getExtrasFromArgs() {
        if (getArguments()!=null) {
            // A missing key falls back to ENTER's name. A stored name that matches no MODE
            // constant makes valueOf throw IllegalArgumentException.
            currMode = EnterPasscodeView.MODE.valueOf(getArguments().getString(ARG_PASSWORD_MODE, EnterPasscodeView.MODE.ENTER.name()));
        }
    }


    @Override
    protected boolean isNeedRetainInstance() { return true; }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_enter_passcode;
    }

    @Override
    public void initUI(View rootView) {
        tvTitle     = rootView.findViewById(R.id.toolbar_title);

        ivPass1 = rootView.findViewById(R.id.ivPass1_access_pass);
        ivPass2 = rootView.findViewById(R.id.ivPass2_access_pass);
        ivPass3 = rootView.findViewById(R.id.ivPass3_access_pass);
        ivPass4 = rootView.findViewById(R.id.ivPass4_access_pass);
        swirlView = rootView.findViewById(R.id.fingerprint_status_view);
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
        // The delete key takes both listeners: a tap removes one symbol and a long press clears
        // the whole line.
        rootView.findViewById(R.id.btnDelete_access_dialog).setOnClickListener(this);
        rootView.findViewById(R.id.btnDelete_access_dialog).setOnLongClickListener(this);
    }

    @Override
    public EnterPasscodePresenter createPresenter() {
        return new EnterPasscodePresenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();

        // The title is replaced only in old-passcode mode; in other modes it keeps whatever the
        // layout or base class set.
        if(isRequestOldPasswordMode()) {
            tvTitle.setText(currMode == EnterPasscodeView.MODE.REQUEST_OLD_PASSWORD ? R.string.enter_old_passcode : R.string.enter_passcode);
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        // Preset to cancelled so that leaving the screen in any way other than a successful entry
        // reports RESULT_CANCELED; onEnterPasswordSuccess overwrites it.
        getActivity().setResult(Activity.RESULT_CANCELED);

        // The swirl is switched on half a second later, and only when fingerprint protection is
        // active.
        if (getPresenter().isAppProtectedWithFingerprint()) HandlerUtils.postDelayed(() -> swirlView.setState(SwirlViewCompat.State.ON), 500L);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listening is requested on every resume, so coming back to the screen re-arms the
        // fingerprint path.
        if (getPresenter().isAppProtectedWithFingerprint()) {
            getPresenter().listenEnterFingerprintIfExist();
        }
    }

    @Override
    public void onClick(View v) {
        // Each digit key sends its digit as a one-character string. The presenter owns the entered
        // line and reports its new length back through onEnterPasswordLineChanged.
        int id = v.getId();
        if (id == R.id.btn0_access_dialog) {
            getPresenter().addToPasswordLine("0");
        } else if (id == R.id.btn1_access_dialog) {
            getPresenter().addToPasswordLine("1");
        } else if (id == R.id.btn2_access_dialog) {
            getPresenter().addToPasswordLine("2");
        } else if (id == R.id.btn3_access_dialog) {
            getPresenter().addToPasswordLine("3");
        } else if (id == R.id.btn4_access_dialog) {
            getPresenter().addToPasswordLine("4");
        } else if (id == R.id.btn5_access_dialog) {
            getPresenter().addToPasswordLine("5");
        } else if (id == R.id.btn6_access_dialog) {
            getPresenter().addToPasswordLine("6");
        } else if (id == R.id.btn7_access_dialog) {
            getPresenter().addToPasswordLine("7");
        } else if (id == R.id.btn8_access_dialog) {
            getPresenter().addToPasswordLine("8");
        } else if (id == R.id.btn9_access_dialog) {
            getPresenter().addToPasswordLine("9");
        } else if (id == R.id.btnDelete_access_dialog) {
            getPresenter().removeLastSymbolInPasswordLine();
        }
    }

    @Override
    public void onEnterPasswordSuccess(Intent data) {
        // setResult comes before onBackPressed so the result is in place before the activity is
        // left.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().onBackPressed();
    }

    @Override
    public void onEnterPasswordIncorrect() {
        // Only a message is shown here; the dots are not touched by this callback.
        SnackbarCompat.getInstance(getContext(), R.string.passcode_wrong).show();
    }

    @Override
    public void onEnterPasswordCancelled() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().onBackPressed();
    }

    @Override
    public void onEnterPasswordLineChanged(int length) {
        // Shows the first n dots for a line of n symbols. For example, length 2 makes dots 1 and 2
        // visible and dots 3 and 4 invisible. Lengths outside 0 to 4 match no case and leave the
        // dots as they were.
        switch (length) {
            case 0:
                // INVISIBLE keeps each dot's space, so the row does not shift as digits are
                // entered.
                ivPass1.setVisibility(View.INVISIBLE);
                ivPass2.setVisibility(View.INVISIBLE);
                ivPass3.setVisibility(View.INVISIBLE);
                ivPass4.setVisibility(View.INVISIBLE);
                break;
            case 1:
                ivPass1.setVisibility(View.VISIBLE);
                ivPass2.setVisibility(View.INVISIBLE);
                ivPass3.setVisibility(View.INVISIBLE);
                ivPass4.setVisibility(View.INVISIBLE);
                break;
            case 2:
                ivPass1.setVisibility(View.VISIBLE);
                ivPass2.setVisibility(View.VISIBLE);
                ivPass3.setVisibility(View.INVISIBLE);
                ivPass4.setVisibility(View.INVISIBLE);
                break;
            case 3:
                ivPass1.setVisibility(View.VISIBLE);
                ivPass2.setVisibility(View.VISIBLE);
                ivPass3.setVisibility(View.VISIBLE);
                ivPass4.setVisibility(View.INVISIBLE);
                break;
            case 4:
                ivPass1.setVisibility(View.VISIBLE);
                ivPass2.setVisibility(View.VISIBLE);
                ivPass3.setVisibility(View.VISIBLE);
                ivPass4.setVisibility(View.VISIBLE);
                break;
        }
    }


    // region fingerprint handling

    @Override
    public void onFingerprintNonFatalFailure(String errorMsg) {
        // The swirl shows ERROR while the snackbar is on screen and returns to ON once it is
        // dismissed, whatever the reason for dismissal.
        SnackbarCompat.getInstance(getContext(), errorMsg)
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);
                        swirlView.setState(SwirlViewCompat.State.ERROR);
                    }

                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        swirlView.setState(SwirlViewCompat.State.ON);
                    }
                })
                .show();
    }

    @Override
    public void onFingerprintFatalFailure(String errorMsg) {
        // Returns early when the fragment has no context, such as after it is detached, because
        // the snackbar needs one.
        if (getContext()==null) return;
        SnackbarCompat.getInstance(getContext(), errorMsg)
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onShown(Snackbar transientBottomBar) {
                        super.onShown(transientBottomBar);
                        swirlView.setState(SwirlViewCompat.State.ERROR);
                    }

                    @Override
                    public void onDismissed(Snackbar transientBottomBar, int event) {
                        super.onDismissed(transientBottomBar, event);
                        swirlView.setState(SwirlViewCompat.State.ON);
                    }
                })
                .show();
    }

    // endregion


    @Override
    public boolean isRequestOldPasswordMode() {
        // Part of the view contract, so callers can ask which mode the screen was opened in.
        return currMode == EnterPasscodeView.MODE.REQUEST_OLD_PASSWORD;
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press, so the delete key's ordinary click does not also
        // remove a symbol afterwards.
        if (v.getId() == R.id.btnDelete_access_dialog) {
            getPresenter().removeAllSymbolsInPasswordLine();
            return true;
        }

        return false;
    }
}
