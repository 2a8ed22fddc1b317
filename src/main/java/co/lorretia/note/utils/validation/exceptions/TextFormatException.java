/*
 * Empty ValidationException subtype, thrown and caught purely by its class.
 */
package co.lorretia.note.utils.validation.exceptions;

public class TextFormatException extends ValidationException {
}
