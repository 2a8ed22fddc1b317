package co.lorretia.nimbusnote.crypt.dialog

import android.content.Context

import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.nimbusnote.crypt.view.DisableDecryptNotePassCheckDialogContentView

import com.bvblogic.nimbusnote.R

import kotlin.jvm.JvmStatic

import kotlinx.android.synthetic.main.dialog_disable_crypt_note.view.etPassword

/**
 * Asks for the password of an encrypted note before its encryption is removed. The callback gets
 * the password once it opens the note's key, or null for each wrong one; the dialog stays open
 * until the right password is entered or the user cancels.
 */
object DisableDecryptNotePassCheckDialog {

    @JvmStatic
    fun show(ctx: Context, noteGlobalId: String, callback: (password: String?) -> Unit) {
        val contentView = DisableDecryptNotePassCheckDialogContentView(ctx)
        var title: String? = null
        contentView.init(noteGlobalId) { keyName -> title = keyName }
        val dialog = BaseDialogCompat.getIntance(ctx)
                .title(title ?: ctx.getString(R.string.menu_decrypt_note))
                .customView(contentView, true)
                .autoDismiss(false)
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .onPositive { _, _ -> contentView.checkPassword() }
                .onNegative { dialog, _ -> dialog.dismiss() }
                .build()
        contentView.passwordCallback = { isCorrect ->
            if (isCorrect) {
                dialog.dismiss()
                callback(contentView.etPassword.text.toString())
            } else {
                callback(null)
            }
        }
        dialog.show()
    }
}
