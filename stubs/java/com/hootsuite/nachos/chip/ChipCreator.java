/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. Makes and styles the chips of a SpanChipTokenizer.
 */
package com.hootsuite.nachos.chip;

import android.content.Context;

import com.hootsuite.nachos.ChipConfiguration;

public interface ChipCreator<C extends Chip> {

    /** A new chip for text, standing for data (null when the user typed the text). */
    C createChip(Context context, CharSequence text, Object data);

    /** A copy of existingChip. */
    C createChip(Context context, C existingChip);

    /** Applies the configuration's values (those other than -1) to chip. */
    void configureChip(C chip, ChipConfiguration chipConfiguration);
}
