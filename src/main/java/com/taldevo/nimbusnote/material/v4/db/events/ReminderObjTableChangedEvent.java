/*
 * Empty class with no fields or methods beyond the default constructor.
 */
package com.taldevo.nimbusnote.material.v4.db.events;

public class ReminderObjTableChangedEvent {

}
