package co.lorretia.nimbusnote.crypt.dialog

import android.content.Context

import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.nimbusnote.crypt.view.DecryptNotePassCheckForOpenDialogContentView

import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

import kotlin.jvm.JvmStatic

/**
 * Asks for the password of an encrypted note before it is opened. The callback gets the uuid of
 * the note's key once the password opens it (the password is then kept as the user chose how
 * often to be asked), or null for each wrong password; the dialog stays open until the right one
 * is entered or the user cancels, which calls onCancel. onShown receives the dialog once shown.
 */
object DecryptNotePassCheckForOpenDialog {

    @JvmStatic
    fun show(ctx: Context,
             noteGlobalId: String,
             callback: (keyUUID: String?) -> Boolean,
             onCancel: () -> Boolean,
             onShown: ((MaterialDialog) -> Boolean)?) {
        val contentView = DecryptNotePassCheckForOpenDialogContentView(ctx)
        var title: String? = null
        contentView.init(noteGlobalId) { keyName -> title = keyName }
        val dialog = BaseDialogCompat.getIntance(ctx)
                .title(title ?: ctx.getString(R.string.dialog_enter_crypt_password))
                .customView(contentView, true)
                .autoDismiss(false)
                .positiveText(R.string.text_ok_change_tags_activity)
                .negativeText(R.string.text_cancel)
                .onPositive { _, _ -> contentView.checkPassword() }
                .onNegative { dialog, _ -> dialog.cancel() }
                .cancelListener { onCancel() }
                .build()
        contentView.passwordCallback = { isCorrect ->
            if (isCorrect) {
                dialog.dismiss()
                callback(contentView.keyUUID)
            } else {
                callback(null)
            }
        }
        dialog.show()
        onShown?.invoke(dialog)
    }
}
