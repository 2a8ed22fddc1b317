/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. Text is valid when it is all chips; mending it turns every token left into a chip.
 */
package com.hootsuite.nachos.validator;

import android.text.Editable;

import com.hootsuite.nachos.tokenizer.ChipTokenizer;

public class ChipifyingNachoValidator implements NachoValidator {

    @Override
    public boolean isValid(ChipTokenizer chipTokenizer, CharSequence text) {
        return chipTokenizer.findAllTokens(text).isEmpty();
    }

    @Override
    public void fixText(ChipTokenizer chipTokenizer, Editable text) {
        chipTokenizer.terminateAllTokens(text);
    }
}
