/*
 * Response carrying only an error code, exposed through getErrorCode.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;

public class NotesUnshareResponse extends Base_Response {

    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

}
