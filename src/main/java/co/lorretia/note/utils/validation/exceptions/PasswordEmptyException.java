/*
 * Checked exception with no state, built by the default constructor.
 */
package co.lorretia.note.utils.validation.exceptions;

public class PasswordEmptyException extends ValidationException {
}
