/*
 * Runs a four-digit passcode lock screen with an optional fingerprint prompt, and finishes its
 * host activity with a result. Keypad clicks go to the presenter, which owns the entered digits
 * and calls back onEnterPasswordLineChanged, onEnterPasswordSuccess or onEnterPasswordIncorrect to
 * redraw the four indicator cells, shake them, or finish. The mode read from the arguments in
 * onCreate decides whether a toolbar with back navigation is shown and what the back key does.
 * Fingerprint authentication starts in onStart and is cancelled in onStop, and its success path
 * builds the same encrypted-password result that the presenter builds.
 */
package co.lorretia.note.fragment.protection.passcode.check;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.CheckedTextView;

import co.lorretia.core.ui.base.fragment.BasePanelFragment;
import co.lorretia.core.ui.view.IToolbar;
import co.lorretia.core.ui.view.SnackCompat;
import co.lorretia.core.ui.view.swirl.SwirlViewCompat;
import co.lorretia.core.utils.HandlerUtils;
import co.lorretia.core.utils.protect.AppProtectionUtilsCompat;

import com.bvblogic.nimbusnote.R;

public class CheckPasscodeFragment extends BasePanelFragment<CheckPasscodeView, CheckPasscodePresenter> implements CheckPasscodeView, View.OnClickListener, View.OnLongClickListener {
    private SwirlViewCompat swirlView;
    private CheckedTextView tvPass1, tvPass2, tvPass3, tvPass4;
    private View inputContainer;

    /**
     * Defaults to ENTER and is overwritten in onCreate from the "password_mode" argument.
     */
    private CheckPasscodeView.MODE currMode = MODE.ENTER;

    /**
     * Redraws all four cells as empty. It is posted two seconds after a wrong passcode and removed
     * by onEnterPasswordLineChanged, so a stale clear cannot wipe digits typed in the meantime.
     */
    private final Runnable actionClearError = () -> onEnterPasswordLineChanged(0);

    @Override
    public int getLayoutRes() {
        return R.layout.fragment_passcode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getExtrasFromArgs();
    }

    @Override
    public CheckPasscodePresenter createPresenter() {
        return new CheckPasscodePresenterImpl();
    }

    @Override
    public boolean onActivityBackPressed() {
        // In ENTER mode, back closes every activity of this task's affinity rather than only this
        // screen; CHECK mode falls through to the base handling.
        if (!isRequestOldPasswordMode()) {
            getActivity().finishAffinity();
            return true;
        }
        return super.onActivityBackPressed();
    }

    @Override
    public void initUI(View v) {
        inputContainer = v.findViewById(R.id.input_container);

        swirlView = v.findViewById(R.id.fingerprint_status_view);

        tvPass1 = v.findViewById(R.id.cb_input_1);
        tvPass2 = v.findViewById(R.id.cb_input_2);
        tvPass3 = v.findViewById(R.id.cb_input_3);
        tvPass4 = v.findViewById(R.id.cb_input_4);

        v.findViewById(R.id.btn0).setOnClickListener(this);
        v.findViewById(R.id.btn1).setOnClickListener(this);
        v.findViewById(R.id.btn2).setOnClickListener(this);
        v.findViewById(R.id.btn3).setOnClickListener(this);
        v.findViewById(R.id.btn4).setOnClickListener(this);
        v.findViewById(R.id.btn5).setOnClickListener(this);
        v.findViewById(R.id.btn6).setOnClickListener(this);
        v.findViewById(R.id.btn7).setOnClickListener(this);
        v.findViewById(R.id.btn8).setOnClickListener(this);
        v.findViewById(R.id.btn9).setOnClickListener(this);
        v.findViewById(R.id.btnDel).setOnClickListener(this);
        // The delete key also gets a long-press listener, which empties the whole entry.
        v.findViewById(R.id.btnDel).setOnLongClickListener(this);
    }

    @Override
    public void inflateToolbar() {
        super.inflateToolbar();

        IToolbar currToolbar = getCurrentToolbar();
        // Clears any views and menu items already on the toolbar before configuring it for this
        // screen.
        currToolbar.removeAllViews();
        currToolbar.clearMenu();

        if (isRequestOldPasswordMode()) {
            currToolbar.setTitle(currMode == MODE.CHECK ? co.lorretia.core.R.string.enter_old_passcode : co.lorretia.core.R.string.enter_passcode);
            // The back arrow reports a cancelled result; the lambda returns null only to satisfy
            // the callback's return type.
            currToolbar.setNavigation(co.lorretia.core.R.drawable.ic_back_arrow_styled, () -> {
                onEnterPasswordCancelled();
                return null;
            });
        } else {
            // Hidden and emptied, so the screen shows no toolbar title or navigation in ENTER
            // mode.
            currToolbar.setVisibility(View.GONE);
            currToolbar.setTitle("");
            currToolbar.clearNavigation();
        }
    }

    @Override
    public void loadContentData() {
        super.loadContentData();
        // Cancelled is the default result, so leaving by any path other than
        // onEnterPasswordSuccess reports RESULT_CANCELED to the caller.
        getActivity().setResult(Activity.RESULT_CANCELED);

        // With fingerprint protection on, the swirl icon switches to its ON state after 1.5
        // seconds.
        if (AppProtectionUtilsCompat.isAppProtectedWithFingerprint())
            HandlerUtils.postDelayed(() -> swirlView.setState(SwirlViewCompat.State.ON), 1500);
    }

    private void getExtrasFromArgs() {
        if (getArguments() != null) {
            try {
                // A missing key casts null and leaves currMode null, which
                // isRequestOldPasswordMode treats like ENTER; only a value of another type lands
                // in the catch and resets to ENTER.
                currMode = (MODE) getArguments().getSerializable("password_mode");
            } catch (Exception ex) {
                currMode = MODE.ENTER;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Authentication starts on every onStart and is cancelled in onStop, so coming back to the
        // screen restarts the fingerprint prompt.
        if (AppProtectionUtilsCompat.isAppProtectedWithFingerprint())
            AppProtectionUtilsCompat.doAuthentication(new AppProtectionUtilsCompat.Callback() {
                @Override
                public void onSuccessful(String encryptedPassword) {
                    swirlView.setState(SwirlViewCompat.State.ON);

                    Intent data = new Intent();
                    // This is the same extra key the presenter uses, so callers read one result
                    // format whichever way the user unlocked.
                    data.putExtra(CheckPasscodeView.EXTRA_ENCRYPTED_PASSWORD, encryptedPassword);
                    onEnterPasswordSuccess(data);
                }

                @Override
                public void onNonFatalFailure(int code, String message) {
                    // Recoverable and fatal failures are handled identically, with a snackbar and
                    // the swirl error state.
                    onFingerprintFailure();
                }

                @Override
                public void onFatalFailure(int code, String message) {
                    onFingerprintFailure();
                }
            });
    }

    @Override
    public void onStop() {
        AppProtectionUtilsCompat.cancelAuthentication();
        super.onStop();
    }

    @Override
    public void onClick(View v) {
        // Each digit key passes its own digit as a string; the presenter ignores digits beyond the
        // fourth.
        int id = v.getId();
        if (id == R.id.btn0) {
            getPresenter().addToPasswordLine("0");
        } else if (id == R.id.btn1) {
            getPresenter().addToPasswordLine("1");
        } else if (id == R.id.btn2) {
            getPresenter().addToPasswordLine("2");
        } else if (id == R.id.btn3) {
            getPresenter().addToPasswordLine("3");
        } else if (id == R.id.btn4) {
            getPresenter().addToPasswordLine("4");
        } else if (id == R.id.btn5) {
            getPresenter().addToPasswordLine("5");
        } else if (id == R.id.btn6) {
            getPresenter().addToPasswordLine("6");
        } else if (id == R.id.btn7) {
            getPresenter().addToPasswordLine("7");
        } else if (id == R.id.btn8) {
            getPresenter().addToPasswordLine("8");
        } else if (id == R.id.btn9) {
            getPresenter().addToPasswordLine("9");
        } else if (id == R.id.btnDel) {
            getPresenter().removeLastSymbolInPasswordLine();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true consumes the long press so the delete click does not also fire; other
        // views return false.
        if (v.getId() == R.id.btnDel) {
            getPresenter().removeAllSymbolsInPasswordLine();
            return true;
        }
        return false;
    }

    @Override
    public void onEnterPasswordSuccess(Intent data) {
        // Updates the protection state before reporting success; the 50 ms vibration is shorter
        // than the 100 ms buzz on a wrong passcode.
        AppProtectionUtilsCompat.updatePasswordLockIn();
        vibrate(50);

        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void onEnterPasswordIncorrect() {
        // The presenter clears the line just before calling this, so the cells are first redrawn
        // empty and then overwritten here with the error style (unchecked but enabled).
        // actionClearError removes that style after 2000 ms, unless a new digit arrives first and
        // cancels it.
        inputContainer.startAnimation(AnimationUtils.loadAnimation(getContext(), co.lorretia.core.R.anim.shake));

        fillErrorInput(tvPass1);
        fillErrorInput(tvPass2);
        fillErrorInput(tvPass3);
        fillErrorInput(tvPass4);

        HandlerUtils.postDelayed(actionClearError, 2000);

        vibrate(100);
    }

    @Override
    public void onEnterPasswordCancelled() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().finish();
    }

    @Override
    public void onEnterPasswordLineChanged(int length) {
        // Stops any running shake and cancels a pending error clear before redrawing.
        inputContainer.clearAnimation();
        HandlerUtils.removeAction(actionClearError);

        // Length n checks the first n cells; for example, 2 checks cells 1 and 2 and empties 3 and
        // 4. Values outside 0 to 4 leave the cells untouched.
        switch (length) {
            case 0:
                fillSuccessInput(tvPass1, false);
                fillSuccessInput(tvPass2, false);
                fillSuccessInput(tvPass3, false);
                fillSuccessInput(tvPass4, false);
                break;
            case 1:
                fillSuccessInput(tvPass1, true);
                fillSuccessInput(tvPass2, false);
                fillSuccessInput(tvPass3, false);
                fillSuccessInput(tvPass4, false);
                break;
            case 2:
                fillSuccessInput(tvPass1, true);
                fillSuccessInput(tvPass2, true);
                fillSuccessInput(tvPass3, false);
                fillSuccessInput(tvPass4, false);
                break;
            case 3:
                fillSuccessInput(tvPass1, true);
                fillSuccessInput(tvPass2, true);
                fillSuccessInput(tvPass3, true);
                fillSuccessInput(tvPass4, false);
                break;
            case 4:
                fillSuccessInput(tvPass1, true);
                fillSuccessInput(tvPass2, true);
                fillSuccessInput(tvPass3, true);
                fillSuccessInput(tvPass4, true);
                break;
        }
    }

    /**
     * Checked and enabled always match here, whereas fillErrorInput sets unchecked but enabled, a
     * combination this method never produces.
     */
    private void fillSuccessInput(CheckedTextView pass, boolean check) {
        pass.setChecked(check);
        pass.setEnabled(check);
    }

    private void fillErrorInput(CheckedTextView pass) {
        pass.setChecked(false);
        pass.setEnabled(true);
    }

    @Override
    public void onFingerprintFailure() {
        // The callback can arrive after the fragment is detached, when getContext returns null and
        // no snackbar is shown.
        if (getContext() != null)
            SnackCompat.getInstance(getContext(), co.lorretia.core.R.string.fingerprint_recognition_failed)
                    .setCallback(new SnackCompat.Callback() {
                        @Override
                        public void onDismiss(SnackCompat snackCompat, int event) {
                            swirlView.setState(SwirlViewCompat.State.ON);
                        }

                        @Override
                        public void onShown() {
                            // The swirl shows ERROR while the snackbar is visible and returns to
                            // ON once it is dismissed.
                            swirlView.setState(SwirlViewCompat.State.ERROR);
                        }
                    })
                    .show();
    }

    @Override
    public boolean isRequestOldPasswordMode() {
        // Both null and ENTER give false.
        return currMode == MODE.CHECK;
    }

    private void vibrate(int timeInMillis) {
        try {
            // A null service or any other failure is swallowed by the catch below.
            Vibrator vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 a one-shot effect is used, whose second argument is the amplitude on
                // the platform's 1 to 255 scale; older versions use the plain duration call.
                vibrator.vibrate(VibrationEffect.createOneShot(timeInMillis, 2));
            } else {
                vibrator.vibrate(timeInMillis);
            }
        } catch (Exception e) {
            // Vibration is optional feedback; failures are ignored
        }
    }
}
