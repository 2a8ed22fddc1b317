/*
 * Response with an error code and a body of result items.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.response.entities.Annotation;

import java.util.List;

public class NotesSearchAnnotationsResponse extends Base_Response {

    public Body body;
    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public static class Body {
        public ResultItem[] items;

        /**
         * Each item pairs one annotation with the list of words returned alongside it.
         */
        public static class ResultItem {
            public Annotation annotation;
            public List<String> words;
        }
    }
}
