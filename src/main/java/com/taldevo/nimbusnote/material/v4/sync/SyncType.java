/*
 * Lists the sync kinds; as an enum, each value serializes by name.
 */
package com.taldevo.nimbusnote.material.v4.sync;

import java.io.Serializable;

public enum SyncType implements Serializable {

    HEADER,
    FULL,
    UPLOAD,
    NONE
}
