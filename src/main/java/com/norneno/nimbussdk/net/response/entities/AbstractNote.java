/*
 * Empty marker type that folder and note sync entities implement in common.
 */
package com.norneno.nimbussdk.net.response.entities;

public interface AbstractNote {
}
