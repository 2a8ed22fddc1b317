package co.lorretia.note.exception;

/**
 * The current generation's name for the sync error of the same name in the older packages.
 */
public class NoConnectionException extends com.taldevo.nimbusnote.material.v4.sync.exceptions.NoConnectionException {
}
