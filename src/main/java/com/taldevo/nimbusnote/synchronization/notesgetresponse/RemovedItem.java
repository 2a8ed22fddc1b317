/*
 * One entry of removedItems, bound by Gson through its field names; the sample has type
 * "attachement", global_id "a2" and time 1366664588. The public fields also have plain getters and
 * setters.
 */
package com.taldevo.nimbusnote.synchronization.notesgetresponse;

public class RemovedItem {

    public long time;
    public String global_id;
    public String type;

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getGlobal_id() {
        return global_id;
    }

    public void setGlobal_id(String global_id) {
        this.global_id = global_id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
