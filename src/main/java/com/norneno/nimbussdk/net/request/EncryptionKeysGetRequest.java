/*
 * Builds the encryption-keys get request for one workspace, optionally narrowed to a single key
 * through a nested limit holding its uuid.
 */
package com.norneno.nimbussdk.net.request;

import android.support.annotation.Nullable;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class EncryptionKeysGetRequest extends Base_Request {

    private RequestBody body;

    public EncryptionKeysGetRequest(@Nullable String uuid, String workSpaceId) {
        super(ApiConst.ACTION_ENCRYPTION_KEYS_GET);

        body = new RequestBody(uuid, workSpaceId);
    }

    private static class RequestBody extends Base_Request_Body{

        private Limit limit;

        public RequestBody(String uuid, String workSpaceId) {
            super(workSpaceId);

            // With a null uuid no Limit is created, so limit stays null and only the workspace id
            // narrows the request.
            if(uuid != null) {
                limit = new Limit(uuid);
            }
        }

        private static class Limit{

            private String uuid;

            public Limit(String uuid) {
                this.uuid = uuid;
            }

        }
    }
}
