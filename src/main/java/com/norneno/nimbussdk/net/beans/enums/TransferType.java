package com.norneno.nimbussdk.net.beans.enums;

/**
 * The kind of object that goes to another workspace.
 */
public enum TransferType {
    NOTE,
    FOLDER
}
