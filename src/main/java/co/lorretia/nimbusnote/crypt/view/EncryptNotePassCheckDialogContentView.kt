/*
 * Builds the body of the dialog that confirms a key's password before a note is encrypted with
 * that key. init must run before checkPassword, because keyObj is lateinit and reading it earlier
 * throws. checkPassword hands the password and key to NoteCryptManager and forwards either the
 * password or null through passwordCallback.
 */
package co.lorretia.nimbusnote.crypt.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.crypt.NoteCryptManager
import co.lorretia.nimbusnote.db.table.KeyObj

import com.bvblogic.nimbusnote.R

import kotlinx.android.synthetic.main.dialog_encrypt_note_check_pass.view.*

class EncryptNotePassCheckDialogContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val cryptManager = NoteCryptManager()
    private lateinit var keyObj: KeyObj
    // Once a correct password has been forwarded, later results are ignored.
    private var isCorrectEntered: Boolean = false

    var passwordCallback: ((String?) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_encrypt_note_check_pass, this, true)
        etPassword.setOnEditorActionListener { v, actionId, event ->
            checkPassword()
            true
        }
        if (DeviceUtils.isOreoV26()) {
            etPassword.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }
    }

    fun init(keyObj: KeyObj) {
        this.keyObj = keyObj
        // Shows the hint stored on the key, which may be null.
        setPassHint(keyObj.passwordHint)
    }

    private fun setPassHint(hint: String?) {
        tvHint.text = hint
    }

    fun checkPassword() {
        val password = etPassword.text.toString()
        cryptManager.checkEnterForEncryptPassword(password, keyObj) { isCorrect ->
            if (!isCorrectEntered) {
                // The listener gets the typed password only when it is correct and null otherwise,
                // so it never receives a rejected password.
                passwordCallback?.invoke(if (isCorrect) password else null)
                if (isCorrect) {
                    isCorrectEntered = true
                }
            }
        }
    }
}
