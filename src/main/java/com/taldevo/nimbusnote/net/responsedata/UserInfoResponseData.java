/*
 * Holds the user info answer as public fields named after its keys; body and its nested objects
 * start null, so a caller checks getErrorCode and each level before reading the traffic or premium
 * values.
 */
package com.taldevo.nimbusnote.net.responsedata;

import com.taldevo.nimbusnote.net.IResponseObject;

/**
 * The answer to the user info request: quota reset, premium state and the notes traffic.
 */
public class UserInfoResponseData implements IResponseObject {

    public int errorCode;
    public Body body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public static class Body {
        public int days_to_quota_reset;
        public Premium premium;
        public Usage usage;

        public static class Premium {
            public boolean active;
            public String start_date;
            public String end_date;
            public String source;
        }

        public static class Usage {
            public Traffic notes;

            /**
             * current and max are longs, as in the upload answer's usage.
             */
            public static class Traffic {
                public long current;
                public long max;
            }
        }
    }
}
