package com.taldevo.nimbusnote.net.responsedata;

import com.taldevo.nimbusnote.net.IResponseObject;

/**
 * The answer to sign-in and registration; the error handler reads its code.
 */
public class AuthResponseData implements IResponseObject {

    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
