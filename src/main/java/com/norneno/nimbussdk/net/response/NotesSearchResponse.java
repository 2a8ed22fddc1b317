package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.common.Base_Response_Body;

import java.util.Map;

public class NotesSearchResponse extends Base_Response {

    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorKey() {
        return body != null ? body._errorDesc : null;
    }

    /**
     * Declared after the overrides but used by getErrorKey; field order does not matter in Java.
     */
    public Body body;

    public static class Body extends Base_Response_Body {

        public int totalAmount;
        public String[] global_ids;
        /**
         * Mapping of notes global IDs with their matching attachments or annotations
         */
        public Map<String, String[]> matches;
        /**
         * Annotation here is the nested class below, not entities.Annotation used by other
         * responses.
         */
        public Annotation[] annotations;
        public Map<String, String> excerpts;

        public static class Annotation {

            public String type;
            public String noteGlobalId;
            public String attachmentGlobalId;
            public String locale;
        }

    }

}
