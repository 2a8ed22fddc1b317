package com.norneno.nimbussdk.net.exception.workspace;

import com.norneno.nimbussdk.net.beans.enums.TransferType;

/**
 * The object to transfer is not on the service (e.g. not synced yet).
 */
public class TransferObjectNotFoundError extends RuntimeException {

    private String globalId;
    private TransferType type;

    public TransferObjectNotFoundError(String globalId, TransferType type) {
        this.globalId = globalId;
        this.type = type;
    }

    public String getGlobalId() {
        return globalId;
    }

    public TransferType getType() {
        return type;
    }
}
