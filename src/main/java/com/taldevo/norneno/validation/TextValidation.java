/*
 * Accepts non-empty strings made only of word characters, dots, whitespace and hyphens. Null or
 * empty input throws TextEmptyException, and any other character throws TextFormatException.
 */
package com.taldevo.norneno.validation;

import com.taldevo.norneno.validation.exceptions.TextEmptyException;
import com.taldevo.norneno.validation.exceptions.TextFormatException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextValidation implements ValidatableInterface {

    private String TAG = getClass().getSimpleName();

    private final String PASSWORD_PATTERN = "[\\w\\.\\s-]+";

    private Pattern pattern;
    private Matcher matcher;

    public TextValidation() {
        this.pattern = Pattern.compile(PASSWORD_PATTERN);
    }

    @Override
    public boolean makeValidation(String validStr) throws TextEmptyException, TextFormatException {
        if(validStr == null || validStr.isEmpty()) {
            throw new TextEmptyException();
        }
        // matches() tests the whole string, so "note 1.txt" passes but "a,b" fails on the comma.
        matcher = pattern.matcher(validStr);
        if (!matcher.matches()) {
            throw new TextFormatException();
        }
        return true;
    }
}
