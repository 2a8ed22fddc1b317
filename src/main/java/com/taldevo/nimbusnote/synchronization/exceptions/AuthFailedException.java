/*
 * A checked exception type that carries no state of its own.
 */
package com.taldevo.nimbusnote.synchronization.exceptions;

public class AuthFailedException extends Exception {
}
