/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. A MultiAutoCompleteTextView that shows its entries as chips made by a ChipTokenizer:
 * typing a chip terminator outside a chip turns all typed text into chips (split at the
 * terminators, which are dropped), picking a suggestion makes a chip standing for it, and losing
 * focus lets the NachoValidator mend the text. A chip that is partly deleted is deleted whole.
 */
package com.hootsuite.nachos;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.MultiAutoCompleteTextView;

import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipSpan;
import com.hootsuite.nachos.tokenizer.ChipTokenizer;
import com.hootsuite.nachos.validator.NachoValidator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NachoTextView extends MultiAutoCompleteTextView {

    /** Told about taps on chips and about suggestions picked from the drop-down. */
    public interface OnClickListener {
        void onChipClick(Chip chip, MotionEvent event);

        void onChipIcoClick(Chip chip, MotionEvent event);

        /**
         * Called with the picked adapter item and its position; returning true makes a chip for it,
         * false only clears the typed text.
         */
        boolean onPopupMenuItemClick(Object data, int adapterPos);
    }

    /** Told when a chip leaves the text. */
    public interface OnChipsChangeListener {
        void onChipRemove(Chip chip);
    }

    private ChipTokenizer chipTokenizer;
    private NachoValidator nachoValidator;
    private final Map<Character, Integer> chipTerminators = new HashMap<>();
    private OnClickListener onChipClickListener;
    private OnChipsChangeListener onChipsChangeListener;
    private boolean changingText;

    public NachoTextView(Context context) {
        this(context, null);
    }

    public NachoTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.autoCompleteTextViewStyle);
    }

    public NachoTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The chips wrap onto new lines while the input type stays one line, so the IME keeps its action.
        setHorizontallyScrolling(false);
        setMaxLines(Integer.MAX_VALUE);
        addTextChangedListener(new ChipWatcher());
        setOnItemClickListener(this::onSuggestionPicked);
    }

    /** Sets the tokenizer that makes this view's chips. */
    public void initView(ChipTokenizer tokenizer) {
        chipTokenizer = tokenizer;
        setTokenizer(new Tokenizer() {
            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                return chipTokenizer.findTokenStart(text, cursor);
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                return chipTokenizer.findTokenEnd(text, cursor);
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                return text;
            }
        });
        invalidateChips();
    }

    public ChipTokenizer getChipTokenizer() {
        return chipTokenizer;
    }

    /** Restyles every chip for the view's current width. */
    public void invalidateChips() {
        if (chipTokenizer == null) {
            return;
        }
        int width = getWidth() - getTotalPaddingLeft() - getTotalPaddingRight();
        beginChange();
        try {
            chipTokenizer.applyConfiguration(getText(), new ChipConfiguration(-1, -1, -1, -1, width > 0 ? width : -1));
        } finally {
            endChange();
        }
        requestLayout();
        invalidate();
    }

    /**
     * Makes character a chip terminator. Every behavior works the same way here: all typed text
     * becomes chips.
     */
    public void addChipTerminator(char character, int behavior) {
        chipTerminators.put(character, behavior);
    }

    public void setNachoValidator(NachoValidator validator) {
        nachoValidator = validator;
    }

    public void setOnChipClickListener(OnClickListener listener) {
        onChipClickListener = listener;
    }

    public void setOnChipChangeListener(OnChipsChangeListener listener) {
        onChipsChangeListener = listener;
    }

    /** The chips in text order; empty without a tokenizer. */
    public List<Chip> getAllChips() {
        if (chipTokenizer == null) {
            return Collections.emptyList();
        }
        Editable text = getText();
        return new ArrayList<>(Arrays.asList(chipTokenizer.findAllChips(0, text.length(), text)));
    }

    /** Adds a chip standing for data at the end of the text. */
    public void addChip(CharSequence text, Object data) {
        if (chipTokenizer != null) {
            getText().append(chipTokenizer.terminateToken(text, data));
        }
    }

    /** Whether the text holds anything that is not a chip yet (whitespace aside). */
    public boolean containsNonValidatedText() {
        return chipTokenizer != null && !chipTokenizer.findAllTokens(getText()).isEmpty();
    }

    @Override
    public void performValidation() {
        if (nachoValidator == null || chipTokenizer == null) {
            super.performValidation();
            return;
        }
        if (!nachoValidator.isValid(chipTokenizer, getText())) {
            nachoValidator.fixText(chipTokenizer, getText());
        }
    }

    /** A picked suggestion is handled by onSuggestionPicked, so it is not pasted as text. */
    @Override
    protected void replaceText(CharSequence text) {
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            post(this::invalidateChips);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (onChipClickListener != null && chipTokenizer != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
            float x = event.getX() - getTotalPaddingLeft() + getScrollX();
            float y = event.getY() - getTotalPaddingTop() + getScrollY();
            for (Chip chip : getAllChips()) {
                if (chip instanceof ChipSpan && ((ChipSpan) chip).isInside(x, y)) {
                    if (((ChipSpan) chip).isInsideIcon(x, y)) {
                        onChipClickListener.onChipIcoClick(chip, event);
                    } else {
                        onChipClickListener.onChipClick(chip, event);
                    }
                    // The framework sees the touch end, so no press or long press stays from its start.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
            }
        }
        return super.onTouchEvent(event);
    }

    private void onSuggestionPicked(AdapterView<?> parent, View view, int position, long id) {
        ListAdapter adapter = getAdapter();
        if (chipTokenizer == null || adapter == null) {
            return;
        }
        Object item = adapter.getItem(position);
        Editable text = getText();
        int cursor = getSelectionEnd();
        int start = chipTokenizer.findTokenStart(text, cursor);
        int end = chipTokenizer.findTokenEnd(text, cursor);
        beginChange();
        try {
            text.delete(start, end);
        } finally {
            endChange();
        }
        if (onChipClickListener == null || onChipClickListener.onPopupMenuItemClick(item, position)) {
            CharSequence chip = chipTokenizer.terminateToken(convertSelectionToString(item), item);
            int at = Math.min(start, text.length());
            text.insert(at, chip);
            setSelection(at + chip.length());
        }
    }

    private void beginChange() {
        changingText = true;
    }

    private void endChange() {
        changingText = false;
    }

    /** Turns all typed text into chips, splitting it at the terminators, which are dropped. */
    private void chipifyAll(Editable text) {
        List<int[]> runs = new ArrayList<>();
        int position = 0;
        for (Chip chip : chipTokenizer.findAllChips(0, text.length(), text)) {
            int start = chipTokenizer.findChipStart(chip, text);
            if (start > position) {
                runs.add(new int[]{position, start});
            }
            position = Math.max(position, chipTokenizer.findChipEnd(chip, text));
        }
        if (position < text.length()) {
            runs.add(new int[]{position, text.length()});
        }
        for (int i = runs.size() - 1; i >= 0; i--) {
            int[] run = runs.get(i);
            text.replace(run[0], run[1], chipsOf(text.subSequence(run[0], run[1]).toString()));
        }
    }

    private CharSequence chipsOf(String typed) {
        SpannableStringBuilder chips = new SpannableStringBuilder();
        int start = 0;
        for (int i = 0; i <= typed.length(); i++) {
            if (i == typed.length() || chipTerminators.containsKey(typed.charAt(i))) {
                String token = typed.substring(start, i).trim();
                if (!token.isEmpty()) {
                    chips.append(chipTokenizer.terminateToken(token, null));
                }
                start = i + 1;
            }
        }
        return chips;
    }

    private boolean typedTerminator(Spanned text, int start, int end) {
        for (int i = Math.max(0, start); i < Math.min(end, text.length()); i++) {
            if (chipTerminators.containsKey(text.charAt(i))
                    && chipTokenizer.findAllChips(i, i + 1, text).length == 0) {
                return true;
            }
        }
        return false;
    }

    /** Deletes damaged chips, reports removed ones and chipifies when a terminator is typed. */
    private class ChipWatcher implements TextWatcher {

        private final List<Chip> touched = new ArrayList<>();
        private int insertedStart;
        private int insertedEnd;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (changingText) {
                return;
            }
            touched.clear();
            if (chipTokenizer == null || count == 0 || !(s instanceof Spanned)) {
                return;
            }
            Spanned spanned = (Spanned) s;
            for (Chip chip : chipTokenizer.findAllChips(start, start + count, spanned)) {
                if (chipTokenizer.findChipStart(chip, spanned) < start + count
                        && chipTokenizer.findChipEnd(chip, spanned) > start) {
                    touched.add(chip);
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (changingText) {
                return;
            }
            insertedStart = start;
            insertedEnd = start + count;
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (changingText || chipTokenizer == null) {
                return;
            }
            List<Chip> removed = new ArrayList<>();
            List<Chip> edited = new ArrayList<>(touched);
            beginChange();
            try {
                for (Chip chip : edited) {
                    int start = chipTokenizer.findChipStart(chip, s);
                    int end = chipTokenizer.findChipEnd(chip, s);
                    if (start < 0) {
                        removed.add(chip);
                    } else if (end - start != chip.getText().length()) {
                        chipTokenizer.deleteChip(chip, s);
                        removed.add(chip);
                    }
                }
                if (typedTerminator(s, insertedStart, insertedEnd)) {
                    chipifyAll(s);
                }
            } finally {
                touched.clear();
                endChange();
            }
            if (onChipsChangeListener != null) {
                for (Chip chip : removed) {
                    onChipsChangeListener.onChipRemove(chip);
                }
            }
        }
    }
}
