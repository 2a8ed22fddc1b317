package co.lorretia.nimbusnote.utils;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * An editor action listener that treats the soft keyboard's action key and the Enter key of a
 * hardware keyboard (as on a Chromebook, which sends no IME action) the same way.
 */
public abstract class ChromeBookCompatEditorActionListener implements TextView.OnEditorActionListener {

    public abstract void onPressAction();

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean imeAction = actionId == EditorInfo.IME_ACTION_DONE
                || actionId == EditorInfo.IME_ACTION_GO
                || actionId == EditorInfo.IME_ACTION_SEND
                || actionId == EditorInfo.IME_ACTION_NEXT;
        boolean enterKey = event != null
                && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if (imeAction || enterKey) {
            onPressAction();
            return true;
        }
        return false;
    }
}
