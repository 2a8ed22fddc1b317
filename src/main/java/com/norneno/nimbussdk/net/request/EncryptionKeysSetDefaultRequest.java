/*
 * Builds the request that marks one encryption key as default, carrying that key's uuid in its
 * body.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class EncryptionKeysSetDefaultRequest extends Base_Request {

    private RequestBody body;

    public EncryptionKeysSetDefaultRequest(String defaultEncryptionKeyUUID) {
        super(ApiConst.ACTION_ENCRYPTION_KEYS_SET_DEFAULT);

        body = new RequestBody(defaultEncryptionKeyUUID);
    }

    private static class RequestBody extends Base_Request_Body {
        private String defaultEncryptionKey;

        /**
         * The uuid is stored under the name defaultEncryptionKey, and no workspace id is passed to
         * the superclass, so only the key identifies the target.
         */
        public RequestBody(String defaultEncryptionKeyUUID) {
            this.defaultEncryptionKey = defaultEncryptionKeyUUID;
        }
    }
}
