package co.lorretia.note.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * An edit text whose keyboard shows a Done key instead of a new-line key, even when the text may
 * wrap over several lines.
 */
public class NimbusEditTextDone extends AppCompatEditText {

    public NimbusEditTextDone(Context context) {
        super(context);
    }

    public NimbusEditTextDone(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NimbusEditTextDone(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        outAttrs.imeOptions = (outAttrs.imeOptions & ~EditorInfo.IME_MASK_ACTION) | EditorInfo.IME_ACTION_DONE;
        outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        return connection;
    }
}
