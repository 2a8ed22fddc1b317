/*
 * Builds and immediately shows a dialog with one text field per added item, stacked vertically in
 * the order the items were added. Each field is stored under its item's tag. Button listeners
 * receive this dialog and read the entered values with getEditText. The Builder collects the
 * title, button titles, listeners, auto-dismiss flag and items, and the constructor reads them all
 * once, when build is called.
 */
package co.lorretia.core.ui.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import co.lorretia.core.R;

import com.afollestad.materialdialogs.MaterialDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultipleEditTextDialog {
    /**
     * Maps each tag to its field. A repeated tag overwrites the earlier entry, so only the last
     * field with that tag can be looked up, though every row is still shown.
     */
    private Map<String, EditText> editTextMap = new HashMap<>();
    private MaterialDialog materialDialog;

    public MultipleEditTextDialog(Builder builder) {
        LinearLayout linearLayout = new LinearLayout(builder.activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // One-based position of the current item, compared with the item count so that only the
        // last field gets the Done action. With three items, fields 1 and 2 get Next and field 3
        // gets Done.
        int i = 1;

        for (MultipleEditTextDialog.Builder.Item item : builder.items) {
            View viewInflate =
                    LayoutInflater.from(builder.activity).inflate(R.layout.item_edittext_multiple_dialog, null);
            EditText editText = viewInflate.findViewById(R.id.et_input);
            editText.setText(item.text);
            editText.setHint(item.hint);
            editText.setInputType(item.inputType);
            if (i == builder.items.size()) {
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
            } else {
                editText.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            }
            this.editTextMap.put(item.tag, editText);
            linearLayout.addView(viewInflate);
            ++i;
        }

        // The title, button texts and listeners are applied only when they are set.
        MaterialDialog.Builder dialog = BaseDialogCompat.getIntance(builder.activity);
        // autoDismiss is false unless setAutoDismiss was called, and it is passed straight to the
        // library.
        dialog.autoDismiss(builder.autoDismiss);
        if (!TextUtils.isEmpty(builder.title)) {
            dialog.title(builder.title);
        }

        if (!TextUtils.isEmpty(builder.positiveBtnTitle)) {
            dialog.positiveText(builder.positiveBtnTitle);
        }

        if (!TextUtils.isEmpty(builder.negativeBtnTitle)) {
            dialog.negativeText(builder.negativeBtnTitle);
        }

        if (builder.positiveBtnListener != null) {
            dialog.onPositive((materialDialog, dialogAction) -> builder.positiveBtnListener.onClick(this));
        }

        if (builder.negativeBtnListener != null) {
            dialog.onNegative((materialDialog, dialogAction) -> builder.negativeBtnListener.onClick(this));
        }

        // The true argument has the library wrap the rows in a scroll view. show() displays the
        // dialog inside the constructor, so build() both creates and shows it.
        dialog.customView(linearLayout, true);
        this.materialDialog = dialog.show();
    }

    public EditText getEditText(String tag) {
        // Returns null for a tag that no item used.
        return this.editTextMap.get(tag);
    }

    public MaterialDialog getDialog() {
        return this.materialDialog;
    }

    public static class Builder {
        private List<MultipleEditTextDialog.Builder.Item> items;
        private Activity activity;
        private String title;
        private String positiveBtnTitle;
        private String negativeBtnTitle;
        private boolean autoDismiss;
        private MultipleEditTextDialog.MultipleEditTextDialogListener positiveBtnListener;
        private MultipleEditTextDialog.MultipleEditTextDialogListener negativeBtnListener;

        public Builder(Activity activity) {
            this.items = new ArrayList<>();
            this.activity = activity;
        }

        public MultipleEditTextDialog.Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public MultipleEditTextDialog.Builder setAutoDismiss(boolean autoDismiss) {
            this.autoDismiss = autoDismiss;
            return this;
        }

        /**
         * The title is applied only when non-empty and the listener is attached only when
         * non-null, so either can be given without the other.
         */
        public MultipleEditTextDialog.Builder setPositiveBtnListener(String title,
                                                                     MultipleEditTextDialog.MultipleEditTextDialogListener positiveBtnListener) {
            this.positiveBtnListener = positiveBtnListener;
            this.positiveBtnTitle = title;
            return this;
        }

        public MultipleEditTextDialog.Builder setNegativeBtnListener(String title,
                                                                     MultipleEditTextDialog.MultipleEditTextDialogListener negativeBtnListener) {
            this.negativeBtnListener = negativeBtnListener;
            this.negativeBtnTitle = title;
            return this;
        }

        public MultipleEditTextDialog.Builder addItem(MultipleEditTextDialog.Builder.Item item) {
            this.items.add(item);
            return this;
        }

        public MultipleEditTextDialog build() {
            return new MultipleEditTextDialog(this);
        }

        /**
         * Input type defaults to 1, the value of InputType.TYPE_CLASS_TEXT. Hint and text stay
         * null unless given.
         */
        public static class Item {
            private String tag;
            private String hint;
            private String text;
            private int inputType;

            public Item(String tag) {
                this.inputType = 1;
                this.tag = tag;
            }

            public Item(String tag, String hint) {
                this.inputType = 1;
                this.tag = tag;
                this.hint = hint;
            }

            public Item(String tag, String hint, String text) {
                this.inputType = 1;
                this.tag = tag;
                this.hint = hint;
                this.text = text;
            }

            public Item(String tag, String hint, String text, int inputType) {
                this.inputType = 1;
                this.tag = tag;
                this.hint = hint;
                this.text = text;
                this.inputType = inputType;
            }
        }
    }

    /**
     * Receives the dialog itself, whose getEditText gives access to the fields by tag.
     */
    public interface MultipleEditTextDialogListener {
        void onClick(MultipleEditTextDialog dialog);
    }
}
