package com.taldevo.norneno.validation;

import com.taldevo.norneno.validation.exceptions.EmailEmptyException;
import com.taldevo.norneno.validation.exceptions.EmailFormatException;
import com.taldevo.norneno.validation.exceptions.PasswordEmptyException;
import com.taldevo.norneno.validation.exceptions.PasswordFormatException;
import com.taldevo.norneno.validation.exceptions.PasswordShortException;
import com.taldevo.norneno.validation.exceptions.TextEmptyException;
import com.taldevo.norneno.validation.exceptions.TextFormatException;

/**
 * Validates one kind of input. The shown implementations return true or throw, and the exception
 * type names the field and the fault.
 */
public interface ValidatableInterface {
    boolean makeValidation(String unitStr) throws PasswordEmptyException, PasswordFormatException, PasswordShortException,
            EmailEmptyException, EmailFormatException, TextEmptyException, TextFormatException;
}
