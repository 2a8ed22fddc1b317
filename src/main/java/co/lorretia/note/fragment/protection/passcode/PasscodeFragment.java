/*
 * Runs a four-digit passcode entry screen. Keypad taps go to the presenter, which holds the
 * entered line and reports each change through onEnterPasswordLineChanged, where the four slots
 * are refilled and the toolbar done icon appears only at length 4. Tapping that icon calls the
 * presenter's setPassword, whose outcome comes back through onSetPasswordSuccess or
 * onNewPasswordCancel; each sets the activity result and closes the screen. In change mode,
 * loadContentData first asks for the old passcode through OpenFragmentManager, and
 * onActivityResult hands that result to the presenter.
 */
package co.lorretia.note.fragment.protection.passcode;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import co.lorretia.core.ui.base.fragment.BaseFragment;
import co.lorretia.core.ui.view.ToolbarLayoutView;
import co.lorretia.note.fragment.OpenFragmentManager;

import com.bvblogic.nimbusnote.R;

public class PasscodeFragment extends BaseFragment<PasscodeView, PasscodePresenter> implements PasscodeView,
        View.OnClickListener, View.OnLongClickListener {

    /**
     * Request code used to send the old-passcode request and to pick its answer out in
     * onActivityResult.
     */
    private static final int REQUEST_ENTER_OLD_PASS = 11137;
    private ToolbarLayoutView toolbar;

    private TextView tvTitle, tvPass1, tvPass2, tvPass3, tvPass4;

    public static PasscodeFragment newInstance() {
        return new PasscodeFragment();
    }

    @Override
    public PasscodePresenter createPresenter() {
        return new PasscodePresenterImpl();
    }

    @Override
    public void initUI(View view) {
        toolbar = view.findViewById(R.id.toolbar_);

        tvTitle = view.findViewById(com.selvotro.cropper.R.id.toolbar_title);

        tvPass1 = view.findViewById(com.selvotro.cropper.R.id.ivPass1_access_pass);
        tvPass2 = view.findViewById(com.selvotro.cropper.R.id.ivPass2_access_pass);
        tvPass3 = view.findViewById(com.selvotro.cropper.R.id.ivPass3_access_pass);
        tvPass4 = view.findViewById(com.selvotro.cropper.R.id.ivPass4_access_pass);

        view.findViewById(com.selvotro.cropper.R.id.btn0_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn1_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn2_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn3_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn4_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn5_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn6_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn7_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn8_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btn9_access_dialog).setOnClickListener(this);
        view.findViewById(com.selvotro.cropper.R.id.btnDelete_access_dialog).setOnClickListener(this);
        // The delete button takes both listeners: a short tap drops the last digit, and a long
        // press clears the whole line.
        view.findViewById(com.selvotro.cropper.R.id.btnDelete_access_dialog).setOnLongClickListener(this);
    }

    @Override
    public void loadToolbarsData() {
        super.loadToolbarsData();
        // In change mode the old passcode has already been asked for, so the title asks for the
        // new one; otherwise it asks to set one.
        tvTitle.setText(getPresenter().isPasswordChangeMode() ? com.selvotro.cropper.R.string.enter_new_passcode : com.selvotro.cropper.R.string.text_set_pass);

        // The navigation icon doubles as the done button, and tapping it asks the presenter to
        // save the entered line.
        toolbar.setNavigation(com.selvotro.cropper.R.drawable.ic_done);
        toolbar.setNavigationOnIcoClickListener(() -> getPresenter().setPassword());

        // Matches the icon to the line the presenter already holds whenever the toolbar is
        // reloaded, so a full line keeps its done icon.
        if (getPresenter().getPasswordLineLength() < 4)
            hideDoneIco();
        else
            showDoneIco();
    }

    @Override
    public int getLayoutRes() {
        return R.layout.v4_fragment_create_passcode;
    }

    @Override
    public void loadContentData() {
        super.loadContentData();

        // Defaults the result to canceled, so leaving by any path except onSetPasswordSuccess
        // reports no new passcode.
        getActivity().setResult(Activity.RESULT_CANCELED);
        if (getPresenter().isPasswordChangeMode()) {
            requestEnterOldPassword();
        }
    }

    private void requestEnterOldPassword() {
        OpenFragmentManager.openEnterOldPassword(this, REQUEST_ENTER_OLD_PASS);
    }

    private void showDoneIco() {
        toolbar.setNavigation(com.selvotro.cropper.R.drawable.ic_done);
    }

    private void hideDoneIco() {
        // Hiding passes a null drawable, while showing restores the same done drawable set in
        // loadToolbarsData.
        toolbar.setNavigation(null);
    }

    @Override
    public void onClick(View view) {
        // Each digit button appends its digit as a one-character string, and ids not listed here
        // are ignored.
        switch (view.getId()) {
            case com.selvotro.cropper.R.id.btn0_access_dialog:
                getPresenter().addToPasswordLine("0");
                break;
            case com.selvotro.cropper.R.id.btn1_access_dialog:
                getPresenter().addToPasswordLine("1");
                break;
            case com.selvotro.cropper.R.id.btn2_access_dialog:
                getPresenter().addToPasswordLine("2");
                break;
            case com.selvotro.cropper.R.id.btn3_access_dialog:
                getPresenter().addToPasswordLine("3");
                break;
            case com.selvotro.cropper.R.id.btn4_access_dialog:
                getPresenter().addToPasswordLine("4");
                break;
            case com.selvotro.cropper.R.id.btn5_access_dialog:
                getPresenter().addToPasswordLine("5");
                break;
            case com.selvotro.cropper.R.id.btn6_access_dialog:
                getPresenter().addToPasswordLine("6");
                break;
            case com.selvotro.cropper.R.id.btn7_access_dialog:
                getPresenter().addToPasswordLine("7");
                break;
            case com.selvotro.cropper.R.id.btn8_access_dialog:
                getPresenter().addToPasswordLine("8");
                break;
            case com.selvotro.cropper.R.id.btn9_access_dialog:
                getPresenter().addToPasswordLine("9");
                break;
            case com.selvotro.cropper.R.id.btnDelete_access_dialog:
                getPresenter().removeLastSymbolInPasswordLine();
                break;
        }
    }

    @Override
    public boolean onLongClick(View view) {
        // Returning true consumes the long press on delete, so Android does not also deliver it as
        // a click that would remove a digit again.
        switch (view.getId()) {
            case com.selvotro.cropper.R.id.btnDelete_access_dialog:
                getPresenter().removeAllSymbolsInPasswordLine();
                return true;
            default:
                return false;
        }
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
    public void onEnterPasswordLineChanged(String[] digits, int length) {
        // Expects at least four entries in digits, one per slot. For example, after "1" and "2"
        // the length is 2, so the done icon stays hidden.
        tvPass1.setText(digits[0]);
        tvPass2.setText(digits[1]);
        tvPass3.setText(digits[2]);
        tvPass4.setText(digits[3]);
        if (length == 4) {
            showDoneIco();
        } else {
            hideDoneIco();
        }
    }

    @Override
    public void onEnterPasswordResultError() {
        getActivity().setResult(Activity.RESULT_CANCELED);
        getActivity().onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the old-passcode request is handled here, and other request codes pass through
        // after super.
        switch (requestCode) {
            case REQUEST_ENTER_OLD_PASS:
                if (resultCode == Activity.RESULT_OK) {
                    getPresenter().handleEnterPasswordResult(data);
                } else {
                    // Anything but OK closes the screen without asking the presenter, leaving the
                    // canceled result set in loadContentData.
                    getActivity().onBackPressed();
                }
                break;
        }
    }
}
