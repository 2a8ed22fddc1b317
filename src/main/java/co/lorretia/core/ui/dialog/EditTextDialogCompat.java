/*
 * Shows a single-field text input dialog and passes the trimmed text to a listener when the user
 * confirms with OK or the keyboard's Done action. Every overload ends in the six-argument show,
 * filling in no hint resource (0), no prefilled text, or allowed empty input as needed. When empty
 * input is not allowed, text made only of spaces keeps OK disabled and makes Done do nothing.
 */
package co.lorretia.core.ui.dialog;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import co.lorretia.core.R;
import co.lorretia.core.utils.StringUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

public class EditTextDialogCompat {

    public static void show(Activity context, int  dialogTitleResId, final OnActionDoneListener onActionDoneListener) {
        show(context, dialogTitleResId, null, onActionDoneListener);
    }

    public static void show(Activity context, int dialogTitleResId, String currentInputText, final OnActionDoneListener onActionDoneListener) {
        show(context, 0, dialogTitleResId, currentInputText, onActionDoneListener);
    }

    public static void show(Activity context,
                            int hintTitleResId, int dialogTitleResId, final OnActionDoneListener onActionDoneListener) {
        show(context, hintTitleResId, dialogTitleResId, null, onActionDoneListener);
    }


    /**
     * This shows dialog with input text. and call onActionDoneListener when input is successfully completed
     * In case of IME Enter action. If inputText is empty or null it still works.
     */
    public static void show(Activity context, int hintTitleResId, int dialogTitleResId, String inputText,
                            final OnActionDoneListener onActionDoneListener) {
        show(context, hintTitleResId, dialogTitleResId, inputText, true, onActionDoneListener);
    }

    /**
     * This shows dialog with input text. and call onActionDoneListener when input is successfully completed
     * In case of IME Enter action. If inputText is empty or null it still works.
     */
    public static void show(final Activity context, int hintTitleResId, int dialogTitleResId,
                            String inputText, final boolean isAllowEmptyInput,
                            final OnActionDoneListener onActionDoneListener) {
        // A hint resource of 0 falls back to R.string.hint_title. The input callback does nothing;
        // the text is read from the field and trimmed when OK is pressed.
        final MaterialDialog inputDialog = BaseDialogCompat.getIntance(context).title(dialogTitleResId)
                .alwaysCallInputCallback()
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input(hintTitleResId != 0 ? hintTitleResId : R.string.hint_title, 0, isAllowEmptyInput, (dialog,
                                                                                              charSequence) -> {
                })
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .onPositive((dialog, which) -> {
                    if (onActionDoneListener != null) {
                        onActionDoneListener.onActionDoneCalled(dialog.getInputEditText().getText().toString().trim());
                    }
                    dialog.dismiss();
                }).show();

        final EditText editText = inputDialog.getInputEditText();
        // The field is prefilled only when the text is non-blank after trimming. The trimmed text
        // is set and the cursor placed at its end, so "  ab " shows as ab with the cursor after b.
        if (StringUtils.isNotEmptyWithTrim(inputText)) {
            inputText = inputText.trim();
            editText.setText(inputText);
            editText.setSelection(inputText.length());
        }

        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Replaces the builder's input type, keeping plain text and adding sentence
        // capitalisation.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit. Only space characters are stripped before the empty
                // check. So when empty input is not allowed, "   " disables OK, and any other
                // character enables it.
                inputDialog.getActionButton(DialogAction.POSITIVE).setEnabled(!(!isAllowEmptyInput && TextUtils.isEmpty(editable.toString().replaceAll(" ", ""))));
            }
        });

        editText.setOnEditorActionListener((v, actionId, event) -> {
            // Done passes the trimmed text to the listener and dismisses, with the same spaces check
            // used for OK. Returning false leaves the event unconsumed.
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // In this mode, blank input consumes Done by returning true without calling the
                // listener or dismissing, so the dialog stays open.
                if (!isAllowEmptyInput && TextUtils.isEmpty(editText.getText().toString().replaceAll(" ", ""))) {
                    return true;
                }
                if (onActionDoneListener != null) {
                    onActionDoneListener.onActionDoneCalled(inputDialog.getInputEditText().getText().toString().trim());
                }
                inputDialog.dismiss();
                return false;
            }
            return false;
        });
    }

    /**
     * Receives the input after trimming, from either OK or Done.
     */
    public interface OnActionDoneListener {
        void onActionDoneCalled(String editText);
    }
}
