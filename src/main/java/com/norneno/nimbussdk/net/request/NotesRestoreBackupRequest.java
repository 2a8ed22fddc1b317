/*
 * Builds the restore-backup request for one backup global id, with an overwrite flag and the items
 * to restore.
 */
package com.norneno.nimbussdk.net.request;

import com.norneno.nimbussdk.net.ApiConst;
import com.norneno.nimbussdk.net.common.Base_Request;
import com.norneno.nimbussdk.net.common.Base_Request_Body;

public class NotesRestoreBackupRequest extends Base_Request {

    /**
     * With no restore items the varargs array is empty, not null; overwrite is passed through
     * unchanged.
     */
    public NotesRestoreBackupRequest(String global_id, boolean overwrite, String... restoreItems) {
        super(ApiConst.ACTION_NOTES_RESTORE_BACKUP);
        body = new RequestBody(global_id, overwrite, restoreItems);
    }

    public RequestBody body;

    public static class RequestBody extends Base_Request_Body {
        public String global_id;
        public boolean overwrite;
        public String[] items;

        public RequestBody(String global_id, boolean overwrite, String... items) {
            this.global_id = global_id;
            this.overwrite = overwrite;
            this.items = items;
        }
    }
}
