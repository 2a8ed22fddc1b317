package co.lorretia.nimbusnote.crypt.dialog

import android.content.Context

import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.nimbusnote.crypt.view.EncryptNotePassCheckDialogContentView
import co.lorretia.nimbusnote.db.table.KeyObj

import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

import kotlin.jvm.JvmStatic

/**
 * Asks for the password of the key a note is about to be encrypted with. The callback gets the
 * password once it opens the key, or null for each wrong one; the dialog stays open until the
 * right password is entered or the user cancels.
 */
object EncryptNotePassCheckDialog {

    @JvmStatic
    fun show(ctx: Context, keyObj: KeyObj, callback: (password: String?) -> Unit): MaterialDialog {
        val contentView = EncryptNotePassCheckDialogContentView(ctx)
        contentView.init(keyObj)
        val dialog = BaseDialogCompat.getIntance(ctx)
                .title(keyObj.name)
                .customView(contentView, true)
                .autoDismiss(false)
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .onPositive { _, _ -> contentView.checkPassword() }
                .onNegative { dialog, _ -> dialog.dismiss() }
                .build()
        contentView.passwordCallback = { password ->
            if (password != null) dialog.dismiss()
            callback(password)
        }
        dialog.show()
        return dialog
    }
}
