package com.taldevo.nimbusnote.net.responsedata;

import com.taldevo.nimbusnote.net.IResponseObject;

/**
 * The answer to the account request: the address that notes can be mailed to.
 */
public class AccountInfoResponseData implements IResponseObject {

    private int errorCode;
    private Body body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    public Body getBody() {
        return body;
    }

    public static class Body {
        private String notes_email;

        public String getNotes_email() {
            return notes_email;
        }
    }
}
