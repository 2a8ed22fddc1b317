/*
 * Checked ValidationException subclass adding nothing beyond its own type.
 */
package co.lorretia.note.utils.validation.exceptions;

public class TextEmptyException extends ValidationException {
}
