/*
 * Has no fields, so the event's type alone carries the signal.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

public class TimeoutEvent {
}
