/*
 * Accepts non-empty text made only of word characters, dots, whitespace and hyphens. It throws
 * TextEmptyException for null or empty input and TextFormatException for anything else that does
 * not fit.
 */
package co.lorretia.note.utils.validation;

import co.lorretia.note.utils.validation.exceptions.TextEmptyException;
import co.lorretia.note.utils.validation.exceptions.TextFormatException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class TextValidation implements ValidatableInterface {

    private String TAG = this.getClass().getSimpleName();

    private final String PASSWORD_PATTERN = "[\\w\\.\\s-]+";

    private Pattern pattern = Pattern.compile(PASSWORD_PATTERN);
    private Matcher matcher;

    public TextValidation() {
    }

    @Override
    public boolean makeValidation(String validStr) throws TextEmptyException, TextFormatException {
        if (validStr == null || validStr.isEmpty()) {
            throw new TextEmptyException();
        }
        matcher = pattern.matcher(validStr);
        // matches() needs the whole string to fit, so "my note-1.txt" passes while "a/b" fails on
        // the slash.
        if (matcher.matches()) {
            return true;
        }
        throw new TextFormatException();
    }
}
