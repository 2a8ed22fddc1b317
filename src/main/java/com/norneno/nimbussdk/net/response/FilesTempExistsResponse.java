/*
 * Response whose body maps strings to booleans, with an error code returned by getErrorCode.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;

import java.util.Map;

public class FilesTempExistsResponse extends Base_Response {

    public Map<String, Boolean> body;

    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }
}
