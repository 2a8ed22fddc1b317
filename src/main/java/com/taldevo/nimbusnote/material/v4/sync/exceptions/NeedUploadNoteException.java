/*
 * Unchecked exception with no data, identified only by its type.
 */
package com.taldevo.nimbusnote.material.v4.sync.exceptions;

public class NeedUploadNoteException extends RuntimeException {
}
