package co.lorretia.core.utils.protect.exception;

/**
 * Thrown when a new app passcode is created while one is stored already. Unchecked, so no method has to declare or catch it.
 */
public class AppPasscodeAlreadyExistException extends RuntimeException {
}
