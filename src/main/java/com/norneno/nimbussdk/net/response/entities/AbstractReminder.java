package com.norneno.nimbussdk.net.response.entities;

/**
 * Marker type of the reminder a note entity carries. It declares no members.
 */
public interface AbstractReminder {
}
