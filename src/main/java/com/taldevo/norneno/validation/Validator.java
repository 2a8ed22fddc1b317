/*
 * Chooses a check from the integer type and runs it on the string. TEXT, PASSWORD and EMAIL map to
 * TextValidation, PasswordValidation and EmailValidator, and a new instance is created on each
 * call.
 */
package com.taldevo.norneno.validation;

import com.taldevo.norneno.validation.exceptions.EmailEmptyException;
import com.taldevo.norneno.validation.exceptions.EmailFormatException;
import com.taldevo.norneno.validation.exceptions.PasswordEmptyException;
import com.taldevo.norneno.validation.exceptions.PasswordFormatException;
import com.taldevo.norneno.validation.exceptions.PasswordShortException;
import com.taldevo.norneno.validation.exceptions.TextEmptyException;
import com.taldevo.norneno.validation.exceptions.TextFormatException;

class Validator {

    public Validator() {
    }

    public boolean isValid(String validateStr, int type) throws TextEmptyException, TextFormatException,
            EmailEmptyException, EmailFormatException, PasswordFormatException, PasswordEmptyException,
            PasswordShortException {
        ValidatableInterface validatableInterface = null;
        boolean bRes = false;
        // Any other type leaves validatableInterface null, so the string is never inspected and
        // false is returned; for example, type 3 gives false.
        switch (type) {
            case ValidatorType.TEXT:
                validatableInterface = new TextValidation();
                break;
            case ValidatorType.PASSWORD:
                validatableInterface = new PasswordValidation();
                break;
            case ValidatorType.EMAIL:
                validatableInterface = new EmailValidator();
                break;
        }
        if (validatableInterface != null) {
            // TextValidation and PasswordValidation either return true or throw, so with those
            // checks false comes only from an unmatched type.
            bRes = validatableInterface.makeValidation(validateStr);
        }
        return bRes;
    }
}
