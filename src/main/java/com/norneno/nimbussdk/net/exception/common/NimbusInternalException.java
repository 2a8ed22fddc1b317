/*
 * Checked wrapper around another throwable. catchError unwraps it when it is the last exception
 * inside a CompositeException. It sets no message or cause of its own.
 */
package com.norneno.nimbussdk.net.exception.common;

public class NimbusInternalException extends Exception {
    private Throwable throwable;

    public NimbusInternalException(Throwable exception) {
        this.throwable = exception;
    }

    public Throwable getException() {
        return throwable;
    }
}
