package com.norneno.nimbussdk.net.exception.workspace;

import com.norneno.nimbussdk.net.beans.enums.TransferMode;
import com.norneno.nimbussdk.net.beans.enums.TransferType;

/**
 * The transfer was refused because an attachment of the object is larger than the target allows.
 */
public class TransferObjectAttachmentSizeLimitError extends TransferObjectSizeLimitError {

    public TransferObjectAttachmentSizeLimitError(TransferType type, TransferMode mode, boolean toUserWorkSpace) {
        super(type, mode, toUserWorkSpace);
    }

    public TransferType getTransferObjectType() {
        return getType();
    }
}
