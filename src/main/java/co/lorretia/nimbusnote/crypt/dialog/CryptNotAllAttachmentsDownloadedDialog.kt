/*
 * Shows a yes/cancel confirmation dialog built from string resources. The positive button passes
 * true to the callback and the negative button passes false, so the caller decides what happens
 * next.
 */
package co.lorretia.nimbusnote.crypt.dialog

import android.content.Context

import co.lorretia.core.ui.dialog.BaseDialogCompat

import com.selvotro.cropper.R

import kotlin.jvm.JvmStatic

object CryptNotAllAttachmentsDownloadedDialog {

    @JvmStatic
    fun show(ctx: Context, callback: (isOk: Boolean) -> Boolean) {
        BaseDialogCompat.getIntance(ctx)
                .content(R.string.dialog_crypt_not_all_attachments_downloaded)
                .positiveText(R.string.text_yes)
                .negativeText(R.string.text_cancel)
                .onPositive { _, _ ->  callback(true)}
                .onNegative { dialog, which ->  callback(false)}
                .show()
    }
}
