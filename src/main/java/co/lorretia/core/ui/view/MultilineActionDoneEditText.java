/*
 * Changes only the editor options handed to the keyboard when it connects; all text handling is
 * the plain EditText's.
 */
package co.lorretia.core.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Multi-line text field whose keyboard shows a Done key instead of a new-line key; the text still
 * wraps over several lines.
 */
public class MultilineActionDoneEditText extends EditText {

    public MultilineActionDoneEditText(Context context) {
        super(context);
    }

    public MultilineActionDoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MultilineActionDoneEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // Keeps just the action bits of imeOptions without the flags; for example, a flag plus
        // DONE (6) gives 6.
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeActions & EditorInfo.IME_ACTION_DONE) != 0) {
            // XOR clears the current action bits and DONE is then set, so DONE ends up as the only
            // action.
            outAttrs.imeOptions ^= imeActions;
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_DONE;
        }
        // Multi-line fields get the no-enter-action flag, which makes the keyboard show a new-line
        // key; clearing it brings back the action key.
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
