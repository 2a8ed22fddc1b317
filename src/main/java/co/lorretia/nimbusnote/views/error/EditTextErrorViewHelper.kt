/*
 * Marks an EditText as invalid by tinting its background red, and restores the primary tint on the
 * next text edit. attach must be called first: it stores the view in a field that error and
 * dettach use. It also installs a watcher that clears the shared isError flag and forwards every
 * edit to the caller's listener. Each tint change first tries the framework background tint, falls
 * back to the AppCompat support tint if that throws, and logs if both fail.
 */
package co.lorretia.nimbusnote.views.error

import android.annotation.SuppressLint
import android.content.res.ColorStateList
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import co.lorretia.nimbusnote.utils.FabricErrors
import co.lorretia.note.app.App

import com.selvotro.cropper.R

class EditTextErrorViewHelper {

    private var editText: EditText? = null

    /**
     * Set by error and cleared by the first text change after it, so the primary tint is restored
     * once per error rather than on every keystroke.
     */
    private var isError: Boolean = false

    fun attach(editText: EditText, changeListener: TextChangeListener) {

        this.editText = editText

        this.editText?.addTextChangedListener(object: TextWatcher {
            override fun afterTextChanged(s: Editable?) {}

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            @SuppressLint("RestrictedApi")
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                if (isError) {
                    isError = false

                    try {
                        // Uses the captured parameter rather than the field, so this tint still
                        // applies to the view after dettach clears the field.
                        editText.backgroundTintList = ColorStateList.valueOf(App.resources().getColor(R.color.primary))
                    } catch (e: Exception) {
                        try {
                            if (editText is AppCompatEditText) {
                                editText.setSupportBackgroundTintList(ColorStateList.valueOf(App.resources().getColor(R.color.primary)))
                            }
                        } catch (e: Exception) {
                            FabricErrors.logError(e, javaClass.name)
                        }
                    }
                }

                // Runs on every change, whether or not an error was showing.
                changeListener.onTextChanged()
            }
        })
    }

    @SuppressLint("RestrictedApi")
    fun error() {
        isError = true

        try {
            editText?.backgroundTintList = ColorStateList.valueOf(App.resources().getColor(R.color.bg_ic_red_color))
        } catch (e: Exception) {
            try {
                if (editText is AppCompatEditText) {
                    (editText as AppCompatEditText).setSupportBackgroundTintList(ColorStateList.valueOf(App.resources().getColor(R.color.bg_ic_red_color)))
                }
            } catch (e: Exception) {
                FabricErrors.logError(e, javaClass.name)
            }

        }
    }

    fun getText(): String {
        return editText?.text.toString()
    }

    /**
     * Only drops the stored reference, so later error calls change no tint.
     */
    fun dettach() {
        editText = null
    }

    interface TextChangeListener {
        fun onTextChanged()
    }
}
