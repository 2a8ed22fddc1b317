/*
 * Checked; canConnect throws it when no network is active or connecting.
 */
package com.taldevo.nimbusnote.material.v4.sync.exceptions;

public class NoConnectionException extends Exception {
}
