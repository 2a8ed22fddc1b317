/*
 * Marker event with an explicit empty constructor and no data.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

public class UpdatePlacesListNavDrawerEvent {
    public UpdatePlacesListNavDrawerEvent(){
    }
}
