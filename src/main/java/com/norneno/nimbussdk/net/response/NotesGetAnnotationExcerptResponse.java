/*
 * Response with an error code and a body holding an excerpt string and an attachment entity.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.response.entities.SyncAttachmentEntity;

public class NotesGetAnnotationExcerptResponse extends Base_Response {

    public Body body;
    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }


    public static class Body {
        public String excerpt;
        public SyncAttachmentEntity attachment;
    }
}
