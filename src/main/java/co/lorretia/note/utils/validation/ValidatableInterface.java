/*
 * Declares one string check that either returns a boolean or throws one of seven checked
 * exceptions, each extending ValidationException, which separate empty, short and badly formatted
 * input.
 */
package co.lorretia.note.utils.validation;

import co.lorretia.note.utils.validation.exceptions.EmailEmptyException;
import co.lorretia.note.utils.validation.exceptions.EmailFormatException;
import co.lorretia.note.utils.validation.exceptions.PasswordEmptyException;
import co.lorretia.note.utils.validation.exceptions.PasswordFormatException;
import co.lorretia.note.utils.validation.exceptions.PasswordShortException;
import co.lorretia.note.utils.validation.exceptions.TextEmptyException;
import co.lorretia.note.utils.validation.exceptions.TextFormatException;

public interface ValidatableInterface {
    /**
     * An implementation may list fewer of these exceptions in its throws clause, since an override
     * can narrow the checked exceptions it throws.
     */
    boolean makeValidation(String unitStr) throws PasswordEmptyException, PasswordFormatException, PasswordShortException,
            EmailEmptyException, EmailFormatException, TextEmptyException, TextFormatException;
}
