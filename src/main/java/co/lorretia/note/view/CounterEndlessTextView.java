/*
 * Fits a list of strings onto one line. setText stores a copy of the items and the separator, then
 * fit picks the longest prefix whose joined text plus a "+N" count of the rest fits the content
 * width. onSizeChanged fits the text again after the width changes, so text set before layout is
 * corrected once the view is measured.
 */
package co.lorretia.note.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * One line listing items joined by a separator. When they don't all fit, it shows as many as fit
 * followed by a count of the rest, e.g. "Work, Home +3".
 */
public class CounterEndlessTextView extends AppCompatTextView {

    private List<String> items = new ArrayList<>();
    private String separator = ", ";

    public CounterEndlessTextView(Context context) {
        super(context);
        setSingleLine(true);
    }

    public CounterEndlessTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
    }

    public CounterEndlessTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSingleLine(true);
    }

    public void setText(ArrayList<String> items, String separator) {
        this.items = items == null ? new ArrayList<>() : new ArrayList<>(items);
        this.separator = separator == null ? "" : separator;
        // Before the first layout getWidth() is 0, so the width minus padding is not positive and
        // fit returns every item; onSizeChanged shortens it later.
        setText(fit(getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw && !items.isEmpty()) {
            post(() -> setText(fit(w - getPaddingLeft() - getPaddingRight())));
        }
    }

    private String fit(int width) {
        String all = TextUtils.join(separator, items);
        if (width <= 0 || getPaint().measureText(all) <= width) {
            return all;
        }
        // Tries prefixes from size-1 items down to 1. With five items of which only two fit, the
        // first text that fits is "A, B +3".
        for (int shown = items.size() - 1; shown > 0; shown--) {
            String text = TextUtils.join(separator, items.subList(0, shown)) + " +" + (items.size() - shown);
            if (getPaint().measureText(text) <= width) {
                return text;
            }
        }
        // When even one item with its count is too wide, the first item and its count are still
        // shown, wider than the line.
        return items.get(0) + (items.size() > 1 ? " +" + (items.size() - 1) : "");
    }
}
