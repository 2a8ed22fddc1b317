/*
 * Builds the files-temp-exists request, asking about one temporary file by its name.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class FilesTempExistsRequest extends Base_Request {

    public RequestBody body;

    public FilesTempExistsRequest(String fileTempName) {
        super(ApiConst.ACTION_FILES_TEMP_EXISTS);
        body = new RequestBody(fileTempName);
    }

    public static class RequestBody extends Base_Request_Body{
        public String tempname;

        /**
         * No workspace id is passed, since the implicit superclass constructor takes no arguments;
         * the name is stored as tempname.
         */
        public RequestBody(String fileTempName) {
            this.tempname = fileTempName;
        }
    }
}
