package com.norneno.nimbussdk.net.common;

/**
 * A service answer whose body is one typed object: the error code and the body.
 */
public class NimbusResult<T extends Base_Response_Body> extends Base_Response {

    public int errorCode;
    public T body;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorKey() {
        return body != null ? body._errorDesc : null;
    }

    @Override
    public String getErrorDetail() {
        return body != null ? body._errorDetail : null;
    }

    public T getBody() {
        return body;
    }

    public T component1() {
        return body;
    }
}
