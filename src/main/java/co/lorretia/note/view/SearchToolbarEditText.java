/*
 * Turns a single-line edit text into a search field with two callbacks on one QueryChangeListener.
 * A TextWatcher sends onTextChanged for each edit, and onQueryChanged fires on the keyboard's
 * search action or an enter key-down. The listener can be set at any time; events that come before
 * it are dropped.
 */
package co.lorretia.note.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * The search field of a toolbar: every edit is reported as typed text, and the keyboard's search
 * (or enter) key reports the query as submitted.
 */
public class SearchToolbarEditText extends AppCompatEditText {

    public interface QueryChangeListener {
        void onTextChanged(String text);

        void onQueryChanged(String query);
    }

    private QueryChangeListener queryChangeListener;

    public SearchToolbarEditText(Context context) {
        super(context);
        init();
    }

    public SearchToolbarEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SearchToolbarEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // On a single line, enter does not insert a new line, so it reaches the editor action
        // listener instead.
        setSingleLine(true);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (queryChangeListener != null) {
                    queryChangeListener.onTextChanged(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        setOnEditorActionListener((v, actionId, event) -> {
            // An enter key arrives as a key event rather than as the search action. Only
            // ACTION_DOWN counts, so one press submits once and not on both down and up.
            boolean submit = actionId == EditorInfo.IME_ACTION_SEARCH
                    || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                    && event.getAction() == KeyEvent.ACTION_DOWN);
            if (submit && queryChangeListener != null) {
                queryChangeListener.onQueryChanged(getText() == null ? "" : getText().toString());
            }
            // Returning true consumes the action and skips the default handling; other actions go
            // on as usual.
            return submit;
        });
    }

    public void setQueryChangeListener(QueryChangeListener queryChangeListener) {
        this.queryChangeListener = queryChangeListener;
    }

    /**
     * Empties the field; the listener hears it as typed text.
     */
    public void clearQuery() {
        setText("");
    }
}
