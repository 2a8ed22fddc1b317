/*
 * Read-only counterpart of RemovedItem used by ResponseGetStructure; only this package can
 * construct it.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class RemovedItemStructure {

    private long time;
    private String global_id;
    private String type;

    RemovedItemStructure(){}

    public String getGlobal_id() {
        return global_id;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }
}
