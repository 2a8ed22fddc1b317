/*
 * Parses a response as soon as it is constructed, passing any extra arguments on to the subclass.
 */
package com.norneno.nimbussdk.net.common;

public abstract class ResponseHandler<T extends Base_Response> {

    public ResponseHandler(T response, Object... args) {
        parse(response, args);
    }

    /**
     * Runs from the superclass constructor, so a subclass's own field initializers have not yet
     * run when it executes.
     */
    protected abstract void parse(T response, Object... args);
}
