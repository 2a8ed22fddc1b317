/*
 * Sends one note for conversion, named by its own id and its parent folder's id. The constructor
 * sets the action and fills the Body in one step.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.common.Base_Request;

/**
 * Asks the service to convert a note to the second text version.
 */
public class NotesConvertRequest extends Base_Request {

    public Body body;

    public NotesConvertRequest(String noteGlobalId, String parentFolderGlobalId) {
        super("notes:convertToV2");
        body = new Body(noteGlobalId, parentFolderGlobalId);
    }

    public static class Body {
        public String global_id;
        public String parent_id;

        /**
         * Neither id is checked here.
         */
        public Body(String global_id, String parent_id) {
            this.global_id = global_id;
            this.parent_id = parent_id;
        }
    }
}
