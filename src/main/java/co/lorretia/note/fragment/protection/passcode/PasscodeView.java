package co.lorretia.note.fragment.protection.passcode;

import co.lorretia.core.mvp.BaseView;

public interface PasscodeView extends BaseView {

    void onSetPasswordSuccess();

    void onNewPasswordCancel();

    /**
     * digits always has four slots; a null slot is an empty cell.
     */
    void onEnterPasswordLineChanged(String[] digits, int length);

    void onEnterPasswordResultError();
}
