package co.lorretia.core.utils.protect.exception;

/**
 * Thrown when the app passcode is checked or changed but none is stored. Unchecked, so no method has to declare or catch it.
 */
public class AppPasscodeNotFoundException extends RuntimeException {
}
