/*
 * Shows a four-dot passcode keypad, sends each key press to a presenter that builds the passcode,
 * and shows the presenter's callbacks on screen. A digit button adds a digit, delete removes one,
 * and a long press on delete clears them all. The presenter reports the new length, which the
 * fragment turns into filled dots. When the app is fingerprint protected, the fragment also turns
 * on the swirl indicator and asks the presenter to listen for a fingerprint. The host activity's
 * result starts as canceled and becomes OK, carrying the encrypted passcode, only on success; the
 * fragment then triggers back navigation.
 */
package com.taldevo.nimbusnote.material.v4.ui.fragments.protection.enter_passu441ode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.ui.fragments.BaseFragment;
import com.taldevo.nimbusnote.material.v4.ui.views.swirl.SwirlViewCompat;
import com.taldevo.nimbusnote.material.v4.utils.HandlerUtils;
import com.taldevo.nimbusnote.material.v4.views.SnackbarCompat;

public class EnterPasscodeFragment extends BaseFragment<EnterPasscodeView, EnterPasscodePresenter>
        implements EnterPasscodeView, View.OnClickListener, View.OnLongClickListener {

    /**
     * Argument key holding a MODE name. addExtrasForBaseIntent writes it as an intent extra, and
     * getExtrasFromArgs reads the same key from the fragment arguments.
     */
    private static final String ARG_PASSWORD_MODE = "arg_password_mode";

    //  UI
    private TextView tvTitle;
    /**
     * The four dots show how many digits are entered and fill from the left, ivPass1 first.
     */
    private ImageView ivPass1;
    private ImageView ivPass2;
    private ImageView ivPass3;
    private ImageView ivPass4;
    /**
     * Fingerprint status indicator: set to ON when listening starts, ERROR while a failure message
     * is shown, and back to ON when the message is dismissed.
     */
    private SwirlViewCompat swirlView;
    //  Data
    private MODE currMode = MODE.ENTER;


    /**
     * Creates the fragment without arguments, so currMode stays ENTER unless arguments are set
     * before onCreate.
     */
    public static EnterPasscodeFragment newInstance() {
        return new EnterPasscodeFragment();
    }

    /**
     * Stores the mode by its enum name, the form MODE.valueOf expects when it is read back.
     */
    public static void addExtrasForBaseIntent(Intent intent, MODE mode) {
        intent.putExtra(ARG_PASSWORD_MODE, mode.name());
    }

    //=========================================================================
    //  Lifecycle
    //=========================================================================

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtrasFromArgs();
    }

    private void getExtrasFromArgs() {
        if (getArguments() != null) {
            // A missing key falls back to ENTER's name, but a string that is not a MODE name makes
            // valueOf throw IllegalArgumentException.
            currMode = MODE.valueOf(getArguments().getString(ARG_PASSWORD_MODE, MODE.ENTER.name()));
        }
    }

    @Override
    protected boolean isNeedRetainInstance() {
        return true;
    }

    //=========================================================================
    //  Init cycle
    //=========================================================================

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_enter_passcode;
    }

    /**
     * All ten digit buttons and the delete button share this fragment as click listener, and
     * onClick tells them apart by view id.
     */
    @Override
    public void initUI(View rootView) {
        tvTitle = rootView.findViewById(R.id.toolbar_title);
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
        rootView.findViewById(R.id.btnDelete_access_dialog).setOnClickListener(this);
        // Delete also gets a long-click listener, so holding it clears the whole line through
        // onLongClick instead of removing one digit.
        rootView.findViewById(R.id.btnDelete_access_dialog).setOnLongClickListener(this);
    }

    @Override
    public EnterPasscodePresenter createPresenter() {
        return new EnterPasscodePresenterImpl();
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // The title is changed only in REQUEST_OLD_PASSWORD mode; in ENTER mode the layout's own
        // title stays.
        if (isRequestOldPasswordMode()) {
            tvTitle.setText(currMode == MODE.REQUEST_OLD_PASSWORD ? R.string.enter_old_passcode : R.string.enter_passcode);
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // The result is set to canceled up front, so leaving this screen any way other than a
        // successful entry reports RESULT_CANCELED to the caller.
        getActivity().setResult(Activity.RESULT_CANCELED);
        if (getPresenter().isAppProtectedWithFingerprint()) {
            // The swirl switches to ON after 500 ms, while fingerprint listening starts at once on
            // the next line.
            HandlerUtils.postDelayed(() -> {
                swirlView.setState(SwirlViewCompat.State.ON);
            }, 500);
            getPresenter().listenEnterFingerprintIfExist();
        }
    }

    //===========================================================
    //  Interaction with user
    //===========================================================

    @Override
    public void onClick(View v) {
        // Each digit button passes its digit to the presenter as a one-character string, and
        // delete removes only the last digit. Ids not listed here are ignored.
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
        }
    }

    //=========================================================================
    //  EnterPasscodeView implementation
    //=========================================================================

    @Override
    public void onEnterPasswordSuccess(Intent data) {
        // Sets RESULT_OK with the intent holding EXTRA_ENCRYPTED_PASSWORD, then triggers back
        // navigation so the caller receives it; this happens for both a typed passcode and a
        // fingerprint.
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().onBackPressed();
    }

    @Override
    public void onEnterPasswordIncorrect() {
        // Only shows the message; the presenter has already cleared the line, and so the dots,
        // before calling this.
        SnackbarCompat.getInstance(getContext(), R.string.text_pass_wrong).show();
    }

    @Override
    public void onEnterPasswordCancelled() {
        // Resets the result to canceled before leaving, even if it was changed earlier.
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().onBackPressed();
    }

    @Override
    public void onEnterPasswordLineChanged(int length) {
        // Fills dots from the left up to the length. For example, length 2 shows ivPass1 and
        // ivPass2 and hides ivPass3 and ivPass4. Any length outside 0 to 4 leaves the dots as they
        // are.
        switch (length) {
            case 0:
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

    @Override
    public void onFingerprintNonFatalFailure(String errorMsg) {
        // The swirl shows ERROR while the snackbar is visible and returns to ON when it is
        // dismissed, so the indicator shows listening as active again.
        SnackbarCompat.getInstance(getContext(), errorMsg)
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onShown(Snackbar sb) {
                        super.onShown(sb);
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
        // Handled the same way as a non-fatal failure: ERROR while the message shows, ON again
        // after it is dismissed.
        SnackbarCompat.getInstance(getContext(), errorMsg)
                .addCallback(new BaseTransientBottomBar.BaseCallback<Snackbar>() {
                    @Override
                    public void onShown(Snackbar sb) {
                        super.onShown(sb);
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
    public boolean isRequestOldPasswordMode() {
        // Read by loadToolbarsData to decide whether to replace the title.
        return currMode == MODE.REQUEST_OLD_PASSWORD;
    }

    //===========================================================
    //  View.OnLongClickListener implementation
    //===========================================================

    @Override
    public boolean onLongClick(View v) {
        // Returns true only for delete. This consumes the long press, so no normal click
        // (single-digit removal) follows it; for other views false lets normal click handling go
        // on.
        boolean result = false;

        switch (v.getId()) {
            case R.id.btnDelete_access_dialog:
                getPresenter().removeAllSymbolsInPasswordLine();
                result = true;
                break;
        }

        return result;
    }
}
