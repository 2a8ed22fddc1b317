/*
 * Event type that outside code can only obtain through getInstance, which builds a new object on
 * each call.
 */
package com.taldevo.nimbusnote.material.v4.db.events;

@Deprecated
public class NoteObjTableChangedEvent {

    private NoteObjTableChangedEvent(){}

    public static NoteObjTableChangedEvent getInstance() {
        return new NoteObjTableChangedEvent();
    }

}
