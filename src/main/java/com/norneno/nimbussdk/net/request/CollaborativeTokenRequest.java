/*
 * Builds the request for a note's collaborative editing tokens. The constructor sets the action
 * name and wraps the note id and its parent folder id in a Body.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

/**
 * Asks for the tokens to edit a note together with others.
 */
public class CollaborativeTokenRequest extends Base_Request {

    public Body body;

    public CollaborativeTokenRequest(String noteGlobalId, String folderGlobalId) {
        super("notes:getCollaborativeTokens");
        body = new Body(noteGlobalId, folderGlobalId);
    }

    public static class Body {
        public String global_id;
        public String parent_id;

        /**
         * Both ids are stored as given, and nothing here checks them for null or empty values.
         */
        public Body(String global_id, String parent_id) {
            this.global_id = global_id;
            this.parent_id = parent_id;
        }
    }
}
