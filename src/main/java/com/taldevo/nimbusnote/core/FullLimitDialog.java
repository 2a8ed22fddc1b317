package com.taldevo.nimbusnote.core;

import android.app.Activity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bvblogic.nimbusnote.R;

/**
 * The dialogs the older screens show when the server refuses a note for a limit: the account's
 * quota, a note's size, an attachment's size.
 */
public class FullLimitDialog {

    public static void quotaLimit(Activity activity) {
        show(activity, R.string.old_limit_quota);
    }

    public static void noteSizeLimit(Activity activity) {
        show(activity, R.string.old_limit_note_size);
    }

    public static void attachmentSizeLimit(Activity activity) {
        show(activity, R.string.old_limit_attachment_size);
    }

    private static void show(Activity activity, int messageResId) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .content(messageResId)
                .positiveText(android.R.string.ok)
                .show();
    }
}
