/*
 * Unchecked exception whose only payload is a transfer type, a transfer mode and a flag for the
 * user's workspace, all set once in the constructor and read through the getters.
 */
package com.norneno.nimbussdk.net.exception.workspace;

import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;

public class TransferObjectSizeLimitError extends RuntimeException {

    private TransferType type;
    private TransferMode mode;
    private boolean toUserWorkSpace;

    /**
     * The implicit super() call leaves the exception message null, so handlers must read the
     * getters rather than getMessage().
     */
    public TransferObjectSizeLimitError(TransferType type, TransferMode mode, boolean toUserWorkSpace) {
        this.type = type;
        this.mode = mode;
        this.toUserWorkSpace = toUserWorkSpace;
    }

    public TransferType getType() {
        return type;
    }

    public TransferMode getMode() {
        return mode;
    }

    public boolean isToUserWorkSpace() {
        return toUserWorkSpace;
    }
}
