package com.norneno.nimbussdk.net.exception.workspace;

import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;

/**
 * The transfer was refused because the target workspace holds as many notes as its plan allows.
 */
public class TransferObjectNotesCountSizeLimitError extends TransferObjectSizeLimitError {

    public TransferObjectNotesCountSizeLimitError(TransferType type, TransferMode mode, boolean toUserWorkSpace) {
        super(type, mode, toUserWorkSpace);
    }

    public TransferType getTransferObjectType() {
        return getType();
    }
}
