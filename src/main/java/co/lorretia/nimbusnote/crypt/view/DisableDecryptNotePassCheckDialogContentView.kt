/*
 * Builds the body of the dialog that checks the password before encryption is turned off for a
 * note. The flow matches the open-note dialog: init loads the key id and hint, passes the title to
 * the caller, and checkPassword verifies the typed text and reports through passwordCallback. The
 * ask-type index is only read from NoteCryptManager and stored with a correct password, because
 * there is no chooser here. Only CryptKeyNotFoundException is caught during lookup, so other
 * exceptions reach the caller.
 */
package co.lorretia.nimbusnote.crypt.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import co.lorretia.core.utils.DeviceUtils
import co.lorretia.nimbusnote.crypt.NoteCryptManager
import co.lorretia.nimbusnote.crypt.exception.CryptKeyNotFoundException

import com.bvblogic.nimbusnote.R

import kotlinx.android.synthetic.main.dialog_disable_crypt_note.view.*

class DisableDecryptNotePassCheckDialogContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val cryptManager = NoteCryptManager()
    // Stops the store and callback from repeating once a correct password has been accepted.
    private var isCorrectEntered: Boolean = false
    private var index: Int = 0

    var keyUUID: String? = null
    var passwordCallback: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_disable_crypt_note, this, true)

        etPassword.setOnEditorActionListener { v, actionId, event ->
            checkPassword()
            true
        }

        if (DeviceUtils.isOreoV26()) {
            etPassword.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }
    }

    @Throws(CryptKeyNotFoundException::class)
    fun init(noteGlobalId: String, callback: (String) -> Unit) {
        try {
            // If the lookup returns null, keyUUID stays null and checkPassword becomes a no-op.
            cryptManager.getKeyUuidAndTitleAndPassHintForCryptNote(noteGlobalId)?.also {
                keyUUID = it.first
                // Here the ask-type index is looked up by the key id.
                index = NoteCryptManager.getAskTypeIndex(it.first)
                callback(it.second)
                setPassHint(it.third)
            }
        } catch (e: CryptKeyNotFoundException) {
            e.printStackTrace()
            Toast.makeText(context, R.string.crypt_key_not_found, Toast.LENGTH_LONG).show()
        }
    }

    private fun setPassHint(hint: String?) {
        tvHint.text = hint
    }

    fun checkPassword() {
        keyUUID?.also {
            val password = etPassword.text.toString()
            cryptManager.checkPassword(it, password) { _, isCorrect ->
                if (!isCorrectEntered) {
                    if (isCorrect) {
                        NoteCryptManager.put(keyUUID, password, index)
                        // The flag is set before the callback, so a second check started from
                        // inside the listener is ignored.
                        isCorrectEntered = true
                    }
                    // Called with false on each wrong attempt until one is correct.
                    passwordCallback?.invoke(isCorrect)
                }
            }
        }
    }
}
