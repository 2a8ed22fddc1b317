/*
 * Plain serializable holder for one reminder's data; every field is public, mostly strings, and
 * the no-argument constructor sets nothing.
 */
package com.taldevo.nimbusnote.beans;

import java.io.Serializable;

public class Reminder implements Serializable {

    public int id;
    public String parentId;
    public String label;
    public String priority;
    public String repeat;
    public String date;
    public String lng;
    public String lat;
    public String phone;

    public Reminder() {
    }
}
