/*
 * Builds the default-encryption-key request, scoped to the workspace that is current when the
 * request is constructed.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class EncryptionKeysGetDefaultRequest extends Base_Request {

    private Base_Request_Body body;

    public EncryptionKeysGetDefaultRequest(){
        super(ApiConst.ACTION_ENCRYPTION_KEYS_GET_DEFAULT);
        // The id is read once here, so a request built before a workspace switch keeps the old
        // workspace.
        String workSpaceID = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();
        body = new Base_Request_Body(workSpaceID);
    }
}
