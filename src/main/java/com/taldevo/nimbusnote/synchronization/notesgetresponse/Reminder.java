/*
 * Gson-filled reminder fields, all strings, with no accessors.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class Reminder {
    String date;
    String lat;
    String lng;
    String priority;
}
