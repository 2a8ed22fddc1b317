/*
 * Checked ValidationException subclass with no fields, message or extra constructors.
 */
package co.lorretia.note.utils.validation.exceptions;

public class EmailEmptyException extends ValidationException {
}
