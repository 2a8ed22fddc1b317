package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

/**
 * Asks for all workspaces the user is in.
 */
public class WorkSpacesGetRequest extends Base_Request {

    public WorkSpacesGetRequest() {
        super(ApiConst.ACTION_GET_WORKSPACES);
    }
}
