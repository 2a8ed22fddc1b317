/*
 * Asks the service to create a workspace with the given title and description. The action name
 * comes from ApiConst, and the constructor puts both values into a Body unchanged.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;

public class WorkSpaceAddRequest extends Base_Request {

    private Body body;

    public WorkSpaceAddRequest(String title, String description) {
        super(ApiConst.ACTION_ADD_WORKSPACE);
        body = new Body(title, description);
    }

    public static class Body {
        private String title;
        private String description;

        public Body(String title, String description) {
            this.title = title;
            this.description = description;
        }
    }
}
