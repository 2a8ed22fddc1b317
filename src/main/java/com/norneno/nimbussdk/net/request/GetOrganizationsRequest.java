package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

/**
 * Asks for the organizations of the user's workspaces.
 */
public class GetOrganizationsRequest extends Base_Request {

    public GetOrganizationsRequest() {
        super("orgs.list");
    }
}
