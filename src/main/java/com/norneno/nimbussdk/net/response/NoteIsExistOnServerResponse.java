/*
 * Response with an error code and a body listing note structures together with usage figures, a
 * total amount and a last update time.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.response.entities.StructureNote;

import java.util.ArrayList;

public class NoteIsExistOnServerResponse extends Base_Response {

    public Body body;
    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public static class Body {
        public ArrayList<StructureNote> notes;
        /**
         * Typed with the Usage class nested in NotesGetStructureResponse, not the Usage declared
         * below.
         */
        public NotesGetStructureResponse.Body.Usage usage;
        public int totalAmount;
        public long last_update_time;

        public static class Usage {
            public long max;
            public long current;
        }
    }
}
