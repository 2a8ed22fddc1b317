/*
 * Checks a password in a fixed order and returns true once every step passes. A null or empty
 * string throws PasswordEmptyException, and a string under eight characters throws
 * PasswordShortException. After that, a conditional regex step can throw PasswordFormatException.
 */
package com.taldevo.norneno.validation;

import com.taldevo.norneno.validation.exceptions.PasswordEmptyException;
import com.taldevo.norneno.validation.exceptions.PasswordFormatException;
import com.taldevo.norneno.validation.exceptions.PasswordShortException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PasswordValidation implements ValidatableInterface {

    private String TAG = getClass().getSimpleName();

    private final String PASSWORD_PATTERN = "";

    private Pattern pattern;
    private Matcher matcher;

    public PasswordValidation() {
        pattern = Pattern.compile(PASSWORD_PATTERN);
    }

    @Override
    public boolean makeValidation(String validStr) throws PasswordEmptyException, PasswordShortException, PasswordFormatException {
        if(validStr == null || validStr.isEmpty()) {
            throw new PasswordEmptyException();
        }
        // Example: "abcdefg" has 7 characters and throws here, while "abcdefgh" has 8 and passes.
        if (validStr.length() < 8) {
            throw new PasswordShortException();
        }
        // The regex step runs only when PASSWORD_PATTERN is non-empty; matches() then requires the
        // whole string to fit the pattern.
        if (!PASSWORD_PATTERN.isEmpty()) {
            matcher = pattern.matcher(validStr);
            if (!matcher.matches()) {
                throw new PasswordFormatException();
            }
        }
        return true;
    }
}
