/*
 * Marker event with an explicit no-argument constructor and no data.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class TodoListChangedEvent {

    public TodoListChangedEvent(){}
}
