/*
 * Validates one e-mail string for ValidatableInterface. A null or empty string throws
 * EmailEmptyException, a string that does not match Android's EMAIL_ADDRESS pattern throws
 * EmailFormatException, and any other string returns true.
 */
package co.lorretia.note.utils.validation;

import android.util.Patterns;

import co.lorretia.note.utils.validation.exceptions.EmailEmptyException;
import co.lorretia.note.utils.validation.exceptions.EmailFormatException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Checks an e-mail address: missing first, then the address format.
 */
class EmailValidator implements ValidatableInterface {

    private Pattern pattern;
    private Matcher matcher;

    public EmailValidator() {
        pattern = Patterns.EMAIL_ADDRESS;
    }

    @Override
    public boolean makeValidation(String validStr) throws EmailEmptyException, EmailFormatException {
        if (validStr == null || validStr.isEmpty()) {
            throw new EmailEmptyException();
        }
        // matches() needs the whole string to fit the pattern; matching only part of it is not
        // enough.
        matcher = pattern.matcher(validStr);
        if (!matcher.matches()) {
            throw new EmailFormatException();
        }
        return true;
    }
}
