package com.taldevo.norneno.validation.exceptions;

/**
 * Checked exception declared by ValidatableInterface for email input.
 */
public class EmailFormatException extends ValidationException {
}
