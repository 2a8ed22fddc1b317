/*
 * Builds the get-backups request for the workspace that is current when the request is
 * constructed.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.NimbusSDK;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesGetBackupsRequest extends Base_Request {

    private Base_Request_Body body;

    public NotesGetBackupsRequest() {
        super(ApiConst.ACTION_NOTES_GET_BACKUPS);
        // The id is read once, so switching workspace afterwards does not change this request.
        String workSpaceID = NimbusSDK.getAccountManager().getCurrentWorkSpaceID();
        body = new Base_Request_Body(workSpaceID);
    }
}
