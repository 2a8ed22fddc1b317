/*
 * Builds the encryption-keys remove request, whose body carries the list of key uuids to remove.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

import java.util.List;

public class EncryptionKeysRemoveRequest extends Base_Request {

    private RequestBody body;

    public EncryptionKeysRemoveRequest(List<String> encryptionKeysUUID) {
        super(ApiConst.ACTION_ENCRYPTION_KEYS_REMOVE);

        body = new RequestBody(encryptionKeysUUID);
    }

    private static class RequestBody extends Base_Request_Body {
        private List<String> uuid;

        /**
         * This calls the no-argument superclass constructor, so no workspace id is set, unlike the
         * get and update requests.
         */
        public RequestBody(List<String> uuid) {
            this.uuid = uuid;
        }
    }
}
