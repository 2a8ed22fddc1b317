/*
 * Gson model of a reply holding only totalAmount and errorCode, both ints, read through getters.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class ResponseGetNoteTotalCount {
    private int totalAmount;
    private int errorCode;

    ResponseGetNoteTotalCount(){}

    public int getErrorCode() {
        return errorCode;
    }

    public int getTotalAmount() {
        return totalAmount;
    }
}
