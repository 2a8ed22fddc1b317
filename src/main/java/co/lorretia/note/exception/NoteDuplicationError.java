package co.lorretia.note.exception;

/**
 * A note could not be copied or converted; the message is the text shown to the user.
 */
public class NoteDuplicationError extends RuntimeException {

    public NoteDuplicationError(String message) {
        super(message);
    }
}
