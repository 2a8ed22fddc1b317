/*
 * Wraps a SearchToolbarEditText in a frame and passes its callbacks on to a
 * SearchToolBarViewListener. Each text change refreshes the listener's clear menu item and, unless
 * silent is set, reports the typed text. The keyboard's search key reports the submitted query.
 * The clear item is looked up through the listener, so it can only appear after setListener.
 * setTextSilent raises silent for the span of one setText.
 */
package co.lorretia.note.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bvblogic.nimbusnote.R;

/**
 * A search field for a toolbar. Typing is reported as it happens, the keyboard's search key reports
 * the query, and the host's clear menu item shows while there is text and empties the field.
 */
public class SearchToolBarView extends FrameLayout {

    public interface SearchToolBarViewListener {
        MenuItem getClearMenuBtn();

        void onSearchQueryTyped(String text);

        void onSearchButtonTyped(String text);
    }

    private SearchToolbarEditText editText;
    private SearchToolBarViewListener listener;
    /**
     * True only inside setTextSilent. It stops onSearchQueryTyped but not the clear-item refresh.
     */
    private boolean silent;

    public SearchToolBarView(Context context) {
        super(context);
        init();
    }

    public SearchToolBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        editText = new SearchToolbarEditText(getContext());
        editText.setId(R.id.et_search_edit_text);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setGravity(Gravity.CENTER_VERTICAL);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
        editText.setQueryChangeListener(new SearchToolbarEditText.QueryChangeListener() {
            @Override
            public void onTextChanged(String text) {
                // Runs before the silent check, so the clear item's visibility follows the text
                // even when the text is set silently.
                refreshClearButton();
                if (!silent && listener != null) {
                    listener.onSearchQueryTyped(text);
                }
            }

            @Override
            public void onQueryChanged(String query) {
                if (listener != null) {
                    listener.onSearchButtonTyped(query);
                }
            }
        });
    }

    private void refreshClearButton() {
        // A null listener or a null item leaves nothing to do. The click listener is set again on
        // each call, and clearing goes through setText, so the listener hears the empty query as
        // typed text.
        MenuItem clear = listener == null ? null : listener.getClearMenuBtn();
        if (clear != null) {
            clear.setVisible(getText().length() > 0);
            clear.setOnMenuItemClickListener(item -> {
                setText("");
                return true;
            });
        }
    }

    public SearchToolBarViewListener getListener() {
        return listener;
    }

    public void setListener(SearchToolBarViewListener listener) {
        this.listener = listener;
        refreshClearButton();
    }

    public String getText() {
        return editText.getText() == null ? "" : editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
        // Moves the cursor to the end, so text that was set can be typed onto directly.
        editText.setSelection(editText.length());
    }

    /**
     * Sets the text without telling the listener.
     */
    public void setTextSilent(String text) {
        // The finally resets the flag even if setText throws, so later typing is not muted.
        silent = true;
        try {
            setText(text);
        } finally {
            silent = false;
        }
    }

    public void setHintText(int hintResId) {
        editText.setHint(hintResId);
    }

    public void setHintText(String hint) {
        editText.setHint(hint);
    }

    public void setTitleTextColor(int color) {
        editText.setTextColor(color);
    }

    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    public SearchToolbarEditText getEditText() {
        return editText;
    }
}
