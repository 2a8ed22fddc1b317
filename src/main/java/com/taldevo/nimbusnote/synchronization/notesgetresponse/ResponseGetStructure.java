/*
 * Gson model of a response whose notes are NoteStructure entries plus a totalAmount. Unlike
 * ResponseGet, it keeps errorCode as an int and last_update_time as a String, and exposes its
 * fields only through getters.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class ResponseGetStructure {

    private NoteStructure[] notes;
    private int totalAmount;
    private RemovedItemStructure[] removedItems;
    private String last_update_time;
    private int errorCode;

    ResponseGetStructure(){}

    public int getErrorCode() {
        return errorCode;
    }

    public NoteStructure[] getNotes() {
        return notes;
    }

    public int getTotalAmount() {
        return totalAmount;
    }

    public String getLast_update_time() {
        return last_update_time;
    }

    public RemovedItemStructure[] getRemovedItems() {
        return removedItems;
    }

}
