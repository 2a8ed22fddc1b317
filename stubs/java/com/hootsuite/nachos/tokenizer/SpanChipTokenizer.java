/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. A ChipTokenizer whose chips are ChipSpans laid over their label text; a ChipCreator
 * makes and styles them.
 */
package com.hootsuite.nachos.tokenizer;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.Chip;
import com.hootsuite.nachos.chip.ChipCreator;
import com.hootsuite.nachos.chip.ChipSpan;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SpanChipTokenizer<C extends ChipSpan> implements ChipTokenizer {

    private final Context context;
    private final ChipCreator<C> chipCreator;
    private final Class<C> chipClass;
    private ChipConfiguration chipConfiguration;

    public SpanChipTokenizer(Context context, ChipCreator<C> chipCreator, Class<C> chipClass) {
        this.context = context;
        this.chipCreator = chipCreator;
        this.chipClass = chipClass;
    }

    @Override
    public void applyConfiguration(Editable text, ChipConfiguration chipConfiguration) {
        this.chipConfiguration = chipConfiguration;
        for (C chip : chips(0, text.length(), text)) {
            int start = text.getSpanStart(chip);
            int end = text.getSpanEnd(chip);
            chipCreator.configureChip(chip, chipConfiguration);
            // Setting the span again makes the text lay the chip out with its new size.
            text.removeSpan(chip);
            text.setSpan(chip, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    @Override
    public int findTokenStart(CharSequence text, int cursor) {
        int start = cursor;
        while (start > 0 && !inChip(text, start - 1)) {
            start--;
        }
        while (start < cursor && Character.isWhitespace(text.charAt(start))) {
            start++;
        }
        return start;
    }

    @Override
    public int findTokenEnd(CharSequence text, int cursor) {
        int end = cursor;
        while (end < text.length() && !inChip(text, end)) {
            end++;
        }
        while (end > cursor && Character.isWhitespace(text.charAt(end - 1))) {
            end--;
        }
        return end;
    }

    @Override
    public List<Pair<Integer, Integer>> findAllTokens(CharSequence text) {
        List<Pair<Integer, Integer>> tokens = new ArrayList<>();
        int position = 0;
        while (position < text.length()) {
            if (inChip(text, position)) {
                position++;
                continue;
            }
            int start = position;
            int end = position;
            while (end < text.length() && !inChip(text, end)) {
                end++;
            }
            position = end;
            while (start < end && Character.isWhitespace(text.charAt(start))) {
                start++;
            }
            while (end > start && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            if (end > start) {
                tokens.add(new Pair<>(start, end));
            }
        }
        return tokens;
    }

    @Override
    public CharSequence terminateToken(CharSequence text, Object data) {
        C chip = chipCreator.createChip(context, text, data);
        if (chipConfiguration != null) {
            chipCreator.configureChip(chip, chipConfiguration);
        }
        CharSequence label = TextUtils.isEmpty(chip.getText()) ? text : chip.getText();
        SpannableString chipText = new SpannableString(label.toString());
        chipText.setSpan(chip, 0, chipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return chipText;
    }

    @Override
    public void terminateAllTokens(Editable text) {
        List<Pair<Integer, Integer>> tokens = findAllTokens(text);
        for (int i = tokens.size() - 1; i >= 0; i--) {
            Pair<Integer, Integer> token = tokens.get(i);
            text.replace(token.first, token.second, terminateToken(text.subSequence(token.first, token.second), null));
        }
    }

    @Override
    public Chip[] findAllChips(int start, int end, Spanned text) {
        List<C> chips = chips(start, end, text);
        return chips.toArray(new Chip[0]);
    }

    @Override
    public int findChipStart(Chip chip, Spanned text) {
        return text.getSpanStart(chip);
    }

    @Override
    public int findChipEnd(Chip chip, Spanned text) {
        return text.getSpanEnd(chip);
    }

    @Override
    public void deleteChip(Chip chip, Editable text) {
        int start = text.getSpanStart(chip);
        int end = text.getSpanEnd(chip);
        if (start >= 0 && end >= start) {
            text.delete(start, end);
        }
        text.removeSpan(chip);
    }

    private List<C> chips(int start, int end, Spanned text) {
        List<C> chips = new ArrayList<>(Arrays.asList(text.getSpans(start, end, chipClass)));
        chips.sort((a, b) -> Integer.compare(text.getSpanStart(a), text.getSpanStart(b)));
        return chips;
    }

    private boolean inChip(CharSequence text, int index) {
        return text instanceof Spanned && ((Spanned) text).getSpans(index, index + 1, chipClass).length > 0;
    }
}
