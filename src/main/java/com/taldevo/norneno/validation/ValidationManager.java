/*
 * Public entry point to this package's validation. isValid builds a new Validator on every call
 * and returns its result, and any checked exception thrown by the chosen check propagates
 * unchanged to the caller.
 */
package com.taldevo.norneno.validation;

import com.taldevo.norneno.validation.exceptions.EmailEmptyException;
import com.taldevo.norneno.validation.exceptions.EmailFormatException;
import com.taldevo.norneno.validation.exceptions.PasswordEmptyException;
import com.taldevo.norneno.validation.exceptions.PasswordFormatException;
import com.taldevo.norneno.validation.exceptions.PasswordShortException;
import com.taldevo.norneno.validation.exceptions.TextEmptyException;
import com.taldevo.norneno.validation.exceptions.TextFormatException;

public class ValidationManager {

    /**
     * type takes a ValidatorType constant; an unrecognised value returns false instead of
     * throwing.
     */
    public boolean isValid(String unitStr, int type) throws PasswordShortException, EmailFormatException,
            PasswordFormatException, EmailEmptyException, PasswordEmptyException,
            TextFormatException, TextEmptyException {
        return new Validator().isValid(unitStr, type);
    }
}
