/*
 * Builds the encryption-keys update request, pairing a list of EncryptionKey entities with the
 * workspace they belong to.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;
import com.norneno.nimbussdk.net.response.entities.EncryptionKey;

import java.util.List;

public class EncryptionKeysUpdateRequest extends Base_Request {

    private RequestBody body;

    public EncryptionKeysUpdateRequest(List<EncryptionKey> encryptionKeys, String workSpaceId) {
        super(ApiConst.ACTION_ENCRYPTION_KEYS_UPDATE);
        body = new RequestBody(encryptionKeys, workSpaceId);
    }

    private static class RequestBody extends Base_Request_Body{

        /**
         * Package-private, unlike the private fields of the sibling bodies; it holds the caller's
         * list itself, not a copy, so later edits to that list change this body.
         */
        List<EncryptionKey> keys;

        public RequestBody(List<EncryptionKey> keys, String workSpaceId) {
            super(workSpaceId);
            this.keys = keys;
        }
    }
}
