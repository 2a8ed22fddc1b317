/*
 * Checks a password in up to three stages: null or empty, shorter than eight characters, then a
 * whole-string pattern match. Each failure is reported as its own exception instead of a false
 * result.
 */
package co.lorretia.note.utils.validation;

import co.lorretia.note.utils.validation.exceptions.PasswordEmptyException;
import co.lorretia.note.utils.validation.exceptions.PasswordFormatException;
import co.lorretia.note.utils.validation.exceptions.PasswordShortException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class PasswordValidation implements ValidatableInterface {

    private String TAG = this.getClass().getSimpleName();
    private final String PASSWORD_PATTERN = "";

    private Pattern pattern = Pattern.compile("");
    private Matcher matcher;

    public PasswordValidation() {
    }

    @Override
    public boolean makeValidation(String validStr) throws PasswordEmptyException, PasswordShortException, PasswordFormatException {
        if (validStr == null || validStr.isEmpty()) {
            throw new PasswordEmptyException();
        }
        // Length counts UTF-16 chars, so "abc12345" (8) passes while "abc1234" (7) throws
        // PasswordShortException.
        if (validStr.length() < 8) {
            throw new PasswordShortException();
        }
        // When the pattern constant is empty, the format stage is skipped and any string of eight
        // or more chars is accepted.
        if (PASSWORD_PATTERN.isEmpty()) {
            return true;
        }
        matcher = pattern.matcher(validStr);
        if (matcher.matches()) {
            return true;
        }

        throw new PasswordFormatException();
    }
}
