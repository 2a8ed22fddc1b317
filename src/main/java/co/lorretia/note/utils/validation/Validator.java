/*
 * Maps a numeric validation type to one of three validators and runs it on the string. A true
 * result means the check passed, while bad input shows up as a type-specific exception.
 */
package co.lorretia.note.utils.validation;

import co.lorretia.note.utils.validation.exceptions.EmailEmptyException;
import co.lorretia.note.utils.validation.exceptions.EmailFormatException;
import co.lorretia.note.utils.validation.exceptions.PasswordEmptyException;
import co.lorretia.note.utils.validation.exceptions.PasswordFormatException;
import co.lorretia.note.utils.validation.exceptions.PasswordShortException;
import co.lorretia.note.utils.validation.exceptions.TextEmptyException;
import co.lorretia.note.utils.validation.exceptions.TextFormatException;

class Validator {

    public Validator() {
    }

    public boolean isValid(String validateStr, int validationType) throws TextEmptyException, TextFormatException, EmailEmptyException, EmailFormatException, PasswordFormatException, PasswordEmptyException, PasswordShortException {
        ValidatableInterface validatableInterface;
        // 0 = text, 1 = password, 2 = e-mail
        switch (validationType) {
            case 0:
                // A new validator is built on each call, so its matcher field is never shared
                // between calls or threads.
                validatableInterface = new TextValidation();
                break;
            case 1:
                validatableInterface = new PasswordValidation();
                break;
            case 2:
                validatableInterface = new EmailValidator();
                break;
            // Any other code, for example 3 or -1, returns false without checking the string and
            // without throwing.
            default:
                return false;
        }
        return validatableInterface.makeValidation(validateStr);
    }
}
