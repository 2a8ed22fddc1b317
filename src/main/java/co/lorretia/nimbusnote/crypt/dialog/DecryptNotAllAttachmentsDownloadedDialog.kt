/*
 * Shows an informational dialog with a title, a message and one button, all from string resources.
 * It takes no callback, so the caller gets no signal when it is dismissed.
 */
package co.lorretia.nimbusnote.crypt.dialog

import android.content.Context

import co.lorretia.core.ui.dialog.BaseDialogCompat

import com.selvotro.cropper.R

import kotlin.jvm.JvmStatic

object DecryptNotAllAttachmentsDownloadedDialog {

    @JvmStatic
    fun show(ctx: Context) {
        BaseDialogCompat.getIntance(ctx)
                .title(R.string.dialog_decrypt_not_all_attachments_downloaded_title)
                .content(R.string.dialog_decrypt_not_all_attachments_downloaded_text)
                .positiveText(R.string.text_ok_change_tags_activity)
                .show()
    }
}
