/*
 * Builds the body of the dialog that asks for a password before an encrypted note is opened. The
 * caller runs init with the note id, which looks up the note's key id, title and password hint and
 * shows the hint and the current ask-type choice. An editor action on the password field runs
 * checkPassword, which asks NoteCryptManager to verify the text and reports the answer through
 * passwordCallback. A correct password is stored together with the ask-type index. Tapping the
 * ask-type row opens a single-choice list that changes that index.
 */
package co.lorretia.nimbusnote.crypt.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import co.lorretia.core.ui.dialog.BaseDialogCompat
import co.lorretia.core.utils.DeviceUtils
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.nimbusnote.crypt.NoteCryptManager
import co.lorretia.nimbusnote.crypt.exception.CryptKeyNotFoundException

import com.bvblogic.nimbusnote.R

import kotlinx.android.synthetic.main.dialog_unlock_crypt_note.view.*

class DecryptNotePassCheckForOpenDialogContentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val cryptManager = NoteCryptManager()
    // Set after the first correct answer, so later checker callbacks neither store the password
    // again nor fire passwordCallback again.
    private var isCorrectEntered: Boolean = false
    // Position in dialog_ask_type_arr, shown by updateDataAskTypeContainer and stored with a
    // correct password; it stays 0, the first entry, until init or the chooser changes it.
    private var index: Int = 0

    var keyUUID: String? = null
    var passwordCallback: ((Boolean) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.dialog_unlock_crypt_note, this, true)
        // Every editor action runs the check, not only Done, and returning true consumes the
        // event.
        etPassword.setOnEditorActionListener { v, actionId, event ->
            checkPassword()
            true
        }
        if (DeviceUtils.isOreoV26()) {
            // Keeps autofill from filling in or offering to save the note password on API 26 and
            // later.
            etPassword.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }
        llPassAskContainer.setOnClickListener { showAskTypeDialog() }
    }

    @Throws(CryptKeyNotFoundException::class)
    fun init(noteGlobalId: String, callback: (String) -> Unit) {
        try {
            // The triple holds the key id, the note title and the password hint. A null result
            // changes nothing, so keyUUID stays null and checkPassword does nothing.
            cryptManager.getKeyUuidAndTitleAndPassHintForCryptNote(noteGlobalId)?.also {
                keyUUID = it.first
                index = NoteCryptManager.getAskTypeIndex(it.first)
                callback(it.second)
                setPassHint(it.third)

                updateDataAskTypeContainer()
            }
        } catch (e: Exception) {
            // Any exception from the lookup stops here: it is logged and the user sees a toast
            // instead.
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
                        // Runs before passwordCallback, so the listener can rely on the password
                        // already being stored under this key id with the chosen ask type.
                        NoteCryptManager.put(keyUUID, password, index)
                    }
                    // Wrong answers are reported as false too, so the listener can show an error
                    // each time.
                    passwordCallback?.invoke(isCorrect)
                    if (isCorrect) {
                        isCorrectEntered = true
                    }
                }
            }
        }
    }

    private fun showAskTypeDialog() {
        BaseDialogCompat.getIntance(context)
            .title(R.string.dialog_ask_for_password)
            .items(getItems())
            .itemsCallbackSingleChoice(index) { dialog, itemView, which, text ->
                index = which
                // Returning true accepts the tapped row as the selection.
                true
            }
            .positiveText(R.string.text_ok_change_tags_activity)
            .negativeText(R.string.text_cancel)
            .onPositive { dialog, which ->
                index = dialog.selectedIndex
                // Refreshes the row label so it matches the index that was just confirmed.
                updateDataAskTypeContainer()
            }
            .showListener {
                // On smart-screen devices the keyboard is hidden while the list is open and shown
                // again when it is dismissed. The cast needs this view's context to be an
                // Activity.
                if (DeviceUtils.isSmartScreen(context)) KeyboardHelper.hide(context as Activity)
            }
            .dismissListener {
                if (DeviceUtils.isSmartScreen(context)) KeyboardHelper.show(context as Activity)
            }
            .show()
    }

    private fun updateDataAskTypeContainer() {
        // index must fall within the string array; for example, index 2 shows its third entry.
        tvPassAskTypeTitle.text = getItems()[index]
    }

    private fun getItems(): List<String> {
        return resources.getStringArray(R.array.dialog_ask_type_arr).toList()
    }
}
