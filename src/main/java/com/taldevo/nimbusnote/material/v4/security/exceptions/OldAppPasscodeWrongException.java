package com.taldevo.nimbusnote.material.v4.security.exceptions;

/**
 * Unchecked, so no method has to declare or catch it.
 */
public class OldAppPasscodeWrongException extends RuntimeException {
}
