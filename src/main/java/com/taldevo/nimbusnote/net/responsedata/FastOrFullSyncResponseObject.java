package com.taldevo.nimbusnote.net.responsedata;

import com.taldevo.nimbusnote.net.IResponseObject;

/**
 * The answer to an upload (fast or full): the traffic used and allowed afterwards.
 */
public class FastOrFullSyncResponseObject implements IResponseObject {

    public int errorCode;
    public Body body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public static class Body {
        public Usage usage;

        public static class Usage {
            public long current;
            public long max;
        }
    }
}
