/*
 * Marker event with no fields, so its type alone carries the signal.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class AttachmentLimitEvent {
}
