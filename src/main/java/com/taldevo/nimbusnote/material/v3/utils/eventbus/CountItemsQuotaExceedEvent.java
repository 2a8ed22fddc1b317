/*
 * Marker event with no data, so its type alone is the message.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class CountItemsQuotaExceedEvent {
}
