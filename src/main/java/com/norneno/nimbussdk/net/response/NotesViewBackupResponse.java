/*
 * Response whose body is a list of ViewBackup entries, alongside an error code returned by
 * getErrorCode.
 */
package com.norneno.nimbussdk.net.response;

import com.norneno.nimbussdk.net.common.Base_Response;
import com.norneno.nimbussdk.net.response.entities.ViewBackup;

import java.util.List;

public class NotesViewBackupResponse extends Base_Response {

    public List<ViewBackup> body;
    public int errorCode;

    @Override
    public int getErrorCode() {
        return errorCode;
    }

}
