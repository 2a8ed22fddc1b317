/*
 * Stand-in for Nachos (com.hootsuite.android:nachos) written for this build: Maven Central does not
 * serve it. Checks the text of a NachoTextView when it loses focus, and mends it when it is not
 * valid.
 */
package com.hootsuite.nachos.validator;

import android.text.Editable;

import com.hootsuite.nachos.tokenizer.ChipTokenizer;

public interface NachoValidator {

    boolean isValid(ChipTokenizer chipTokenizer, CharSequence text);

    void fixText(ChipTokenizer chipTokenizer, Editable text);
}
