/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. How a NachoTextView finds, makes and removes chips in its text. A token is a stretch of
 * text between chips that is not a chip yet.
 */
package com.hootsuite.nachos.tokenizer;

import android.text.Editable;
import android.text.Spanned;
import android.util.Pair;

import com.hootsuite.nachos.ChipConfiguration;
import com.hootsuite.nachos.chip.Chip;

import java.util.List;

public interface ChipTokenizer {

    /** Applies the configuration to every chip in text and to the chips made later. */
    void applyConfiguration(Editable text, ChipConfiguration chipConfiguration);

    /** Start of the token that ends at cursor (leading whitespace skipped). */
    int findTokenStart(CharSequence text, int cursor);

    /** End of the token that holds cursor (trailing whitespace left out). */
    int findTokenEnd(CharSequence text, int cursor);

    /** Start and end of every token in text, whitespace trimmed, blank ones left out. */
    List<Pair<Integer, Integer>> findAllTokens(CharSequence text);

    /** Text that shows as one chip for text, standing for data (null for typed text). */
    CharSequence terminateToken(CharSequence text, Object data);

    /** Turns every token of text into a chip. */
    void terminateAllTokens(Editable text);

    /** The chips that overlap start..end, in text order. */
    Chip[] findAllChips(int start, int end, Spanned text);

    /** Where chip starts in text, or -1 when it is not there. */
    int findChipStart(Chip chip, Spanned text);

    /** Where chip ends in text, or -1 when it is not there. */
    int findChipEnd(Chip chip, Spanned text);

    /** Removes chip and its text. */
    void deleteChip(Chip chip, Editable text);
}
