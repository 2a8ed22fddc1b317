package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

/**
 * Asks the service to copy a note into a folder, owned by the given user.
 */
public class NotesDuplicateRequest extends Base_Request {

    public Body body;

    public NotesDuplicateRequest(String parentFolderGlobalId, String newOwnerId, String noteGlobalId) {
        super("notes:duplicate");
        body = new Body(parentFolderGlobalId, newOwnerId, noteGlobalId);
    }

    public static class Body {
        public String parent_id;
        public String owner_id;
        public String global_id;

        public Body(String parent_id, String owner_id, String global_id) {
            this.parent_id = parent_id;
            this.owner_id = owner_id;
            this.global_id = global_id;
        }
    }
}
