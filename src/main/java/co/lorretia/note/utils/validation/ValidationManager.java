/*
 * Entry point for input validation. isValid builds a fresh Validator on each call and returns its
 * answer, so the declared exceptions come from the type-specific check, and an unknown type code
 * yields false.
 */
package co.lorretia.note.utils.validation;

import co.lorretia.note.utils.validation.exceptions.EmailEmptyException;
import co.lorretia.note.utils.validation.exceptions.EmailFormatException;
import co.lorretia.note.utils.validation.exceptions.PasswordEmptyException;
import co.lorretia.note.utils.validation.exceptions.PasswordFormatException;
import co.lorretia.note.utils.validation.exceptions.PasswordShortException;
import co.lorretia.note.utils.validation.exceptions.TextEmptyException;
import co.lorretia.note.utils.validation.exceptions.TextFormatException;

public class ValidationManager {

    public boolean isValid(String validStr, int validationType) throws PasswordShortException,
            EmailFormatException,
            PasswordFormatException,
            EmailEmptyException,
            PasswordEmptyException,
            TextFormatException,
            TextEmptyException {
        // No state is shared between calls, since each call gets its own Validator instance.
        Validator validator = new Validator();
        return validator.isValid(validStr, validationType);
    }
}
