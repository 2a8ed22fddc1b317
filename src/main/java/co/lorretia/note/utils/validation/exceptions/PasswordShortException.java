/*
 * Fieldless checked exception; only its type tells callers what failed.
 */
package co.lorretia.note.utils.validation.exceptions;

public class PasswordShortException extends ValidationException{
}
