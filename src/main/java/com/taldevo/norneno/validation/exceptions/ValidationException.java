package com.taldevo.norneno.validation.exceptions;

/**
 * Base exception for validation
 */
public class ValidationException extends Exception {
}
