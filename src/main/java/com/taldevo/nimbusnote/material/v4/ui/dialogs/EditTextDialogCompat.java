/*
 * Shows a single-line text input dialog and hands the trimmed text to an OnActionDoneListener when
 * the user confirms with OK or the keyboard's Done key. The two shorter overloads fill in defaults
 * and end in the five-argument version. That version builds on BaseDialogCompat and then adjusts
 * the EditText after the dialog is shown.
 */
package com.taldevo.nimbusnote.material.v4.ui.dialogs;

import android.app.Activity;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;
import com.taldevo.nimbusnote.material.v4.utils.StringUtils;

public class EditTextDialogCompat {

    public static void show(Activity activity, int titleResId, OnActionDoneListener actionDoneListener){
        show(activity, titleResId, null, actionDoneListener);
    }

    public static void show(Activity activity, int titleResId, String text,
                            OnActionDoneListener actionDoneListener){
        // A hint of 0 makes the main overload fall back to R.string.hint_title.
        show(activity, 0, titleResId, text, actionDoneListener);
    }

    public static void show(Activity activity, int hintResId, int titleResId, String text,
                            OnActionDoneListener actionDoneListener){
        MaterialDialog dialog = BaseDialogCompat
                .getIntance(activity)
                .title(titleResId)
                .alwaysCallInputCallback()
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(hintResId == 0 ? R.string.hint_title: hintResId, 0, true, (materialDialog, charSequence) -> {})
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .onPositive((materialDialog, dialogAction) -> {
                    // The text is trimmed before it is reported, so "  Work " arrives as "Work". A
                    // null listener just closes the dialog.
                    if(actionDoneListener != null){
                        actionDoneListener.onActionDoneCalled(materialDialog.getInputEditText().getText().toString().trim());
                    }
                    materialDialog.dismiss();
                }).show();
        EditText editText = dialog.getInputEditText();
        // Prefills only when the text passes isNotEmptyWithTrim. It writes the text trimmed and
        // puts the cursor at its end, so " Home " gives "Home" with selection 4.
        if(StringUtils.isNotEmptyWithTrim(text)){
            String value = text.trim();
            editText.setText(value);
            editText.setSelection(value.length());
        }
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Replaces the builder's plain text input type and adds sentence capitalisation.
        editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setOnEditorActionListener((v, actionId, event) -> {
            if(actionId == EditorInfo.IME_ACTION_DONE){
                if(actionDoneListener != null){
                    actionDoneListener.onActionDoneCalled(dialog.getInputEditText().getText().toString().trim());
                }
                dialog.dismiss();
            }
            // Returning false leaves the editor action unconsumed, after the dialog has already
            // been dismissed.
            return false;
        });
    }

    public interface OnActionDoneListener {
        void onActionDoneCalled(String input);
    }
}
