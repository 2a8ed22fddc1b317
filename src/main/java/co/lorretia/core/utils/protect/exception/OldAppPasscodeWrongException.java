package co.lorretia.core.utils.protect.exception;

/**
 * Thrown when the passcode given does not match the stored one. Unchecked, so no method has to declare or catch it.
 */
public class OldAppPasscodeWrongException extends RuntimeException {
}
