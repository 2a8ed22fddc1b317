/*
 * Holds excerpts of recognized attachment text, where each item joins one excerpt to its
 * attachment entity. The error code and key work as in the other answers, with a null key when
 * there is no body.
 */
package com.norneno.nimbussdk.net.response.entities;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

import java.util.List;

/**
 * Excerpts of the recognized text of several attachments, each with its attachment.
 */
public class NotesGetAnnotationsExcerptsResponse extends Base_Response {

    public int errorCode;
    public Body body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorKey() {
        return body != null ? body._errorDesc : null;
    }

    public static class Body extends Base_Response_Body {
        /**
         * May be null, since it is read directly.
         */
        public List<AnnotationExcerptItem> items;

        public static class AnnotationExcerptItem {
            public String excerpt;
            public SyncAttachmentEntity attachment;
        }
    }
}
