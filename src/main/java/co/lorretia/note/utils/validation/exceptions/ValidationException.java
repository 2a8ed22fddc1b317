package co.lorretia.note.utils.validation.exceptions;

/**
 * Base exception for validation
 */
public class ValidationException extends Exception {
}
