package com.norneno.urclient;

/**
 * A server answer handed to the listeners: the body, already read into the class the request
 * asked for.
 */
public class Response {

    private final Object responseObject;

    public Response(Object responseObject) {
        this.responseObject = responseObject;
    }

    public Object getResponseObject() {
        return responseObject;
    }
}
