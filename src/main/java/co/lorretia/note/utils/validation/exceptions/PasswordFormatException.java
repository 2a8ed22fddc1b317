/*
 * Stateless subclass of ValidationException, usable where the base type is caught.
 */
package co.lorretia.note.utils.validation.exceptions;

public class PasswordFormatException extends ValidationException{
}
