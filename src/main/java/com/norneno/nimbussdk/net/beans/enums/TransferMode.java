package com.norneno.nimbussdk.net.beans.enums;

/**
 * How an object goes to another workspace: MOVE removes it from the source, COPY keeps it there.
 */
public enum TransferMode {
    MOVE,
    COPY
}
