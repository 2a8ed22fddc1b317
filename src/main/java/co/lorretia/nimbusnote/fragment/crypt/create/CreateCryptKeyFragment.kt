/*
 * A passive view driven by the presenter. The create button hands control to the presenter, which
 * reads the typed values through the four getters and answers through showCreateCryptKeyProgress,
 * hideCreateCryptKeyprogress, onError, onCryptKeyCreated and setDefaultKeyName. The result intent
 * written in onCryptKeyCreated and the companion's handleKeyUuidFromResult share the two private
 * extra keys, so whatever screen started this one reads the result only through that helper.
 */
package co.lorretia.nimbusnote.fragment.crypt.create

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView

import co.lorretia.core.base.ui.fragment.BasePanelKtFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.core.utils.ThemeUtils
import co.lorretia.nimbusnote.db.table.KeyObj

import com.afollestad.materialdialogs.MaterialDialog
import com.bvblogic.nimbusnote.R

/**
 * Creates an encryption key: a name (a numbered default is offered), a password typed twice and
 * an optional hint. On success the host activity finishes with RESULT_OK and the new key's uuid
 * and password (read back by handleKeyUuidFromResult).
 */
class CreateCryptKeyFragment : BasePanelKtFragment<CreateCryptKeyView, CreateCryptKeyPresenter>(), CreateCryptKeyView {

    /**
     * All views stay null until initUI finds them; the setters and visibility changes below use
     * safe calls, so they do nothing if the view is gone.
     */
    private var etKeyName: EditText? = null
    private var etPassword: EditText? = null
    private var etRepeatPassword: EditText? = null
    private var etHint: EditText? = null
    private var tvError: TextView? = null
    private var progressDialog: MaterialDialog? = null

    override fun getLayoutRes(): Int = R.layout.fragment_create_crypt_key

    override fun createPresenter(): CreateCryptKeyPresenter = CreateCryptKeyPresenterImpl()

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        etKeyName = rootView?.findViewById(R.id.et_key_name)
        etPassword = rootView?.findViewById(R.id.et_password)
        etRepeatPassword = rootView?.findViewById(R.id.et_repeat_password)
        etHint = rootView?.findViewById(R.id.et_hint)
        tvError = rootView?.findViewById(R.id.tv_error)
        // The fragment checks nothing itself; the presenter decides whether the input is valid and
        // reports a problem through onError with a string resource id.
        rootView?.findViewById<View>(R.id.btn_create)?.setOnClickListener { presenter.createCryptKey() }
    }

    override fun loadToolbarsData() {
        super.loadToolbarsData()
        toolbar1?.run {
            removeAllViews()
            setNavigation(R.drawable.ic_close_light_24px, ToolbarLayoutView.OnIcoClickListener {
                activity?.onBackPressed()
            })
            // The title depends on whether any key exists yet: the first key gets its own wording.
            setTitle(if (presenter.hasOneOrMoreCryptKeys()) R.string.dialog_create_new_key else R.string.dialog_create_first_key)
        }
    }

    override fun loadContentData() {
        super.loadContentData()
        // The default name is asked for only while the field is empty, so a name already typed or
        // restored is not replaced when content data loads again.
        if (etKeyName?.text.isNullOrEmpty()) {
            presenter.createDefaultKey()
        }
    }

    /**
     * Any earlier error is hidden and the keyboard closed before the dialog shows; the dialog
     * cannot be cancelled, so it stays until hideCreateCryptKeyprogress dismisses it.
     */
    override fun showCreateCryptKeyProgress() {
        tvError?.visibility = View.GONE
        KeyboardHelper.hide(activity)
        progressDialog = MaterialDialog.Builder(requireContext())
                .theme(ThemeUtils.getMaterialDialogTheme())
                .content(R.string.dialog_encryption_process)
                .progress(true, 0)
                .cancelable(false)
                .show()
    }

    override fun hideCreateCryptKeyprogress() {
        progressDialog?.dismiss()
    }

    override fun getKeyName(): String = etKeyName?.text.toString()

    override fun getPassword(): String = etPassword?.text.toString()

    override fun getRepeatPassword(): String = etRepeatPassword?.text.toString()

    override fun getHint(): String = etHint?.text.toString()

    /**
     * key may be null; then the uuid extra is null and handleKeyUuidFromResult drops the whole
     * result.
     */
    override fun onCryptKeyCreated(key: KeyObj?, password: String) {
        activity?.run {
            setResult(Activity.RESULT_OK, Intent()
                    .putExtra(KEY_UUID_ARG, key?.uuid)
                    .putExtra(KEY_PASSWORD_ARG, password))
            finish()
        }
    }

    /**
     * The error stays visible until the next creation attempt hides it in
     * showCreateCryptKeyProgress.
     */
    override fun onError(errorStrResId: Int) {
        tvError?.visibility = View.VISIBLE
        tvError?.setText(errorStrResId)
    }

    override fun setDefaultKeyName(keyName: String) {
        etKeyName?.setText(keyName)
    }

    companion object {
        private const val KEY_UUID_ARG = "crypt_key_uuid"
        private const val KEY_PASSWORD_ARG = "crypt_key_password"

        /**
         * Hands the created key's uuid and password to the callback; a result without a key is
         * ignored.
         */
        @JvmStatic
        fun handleKeyUuidFromResult(data: Intent?, callback: (keyUUID: String, password: String) -> Unit) {
            val keyUUID = data?.getStringExtra(KEY_UUID_ARG) ?: return
            // The password must be present as well; the callback runs only when both extras are
            // there.
            val password = data.getStringExtra(KEY_PASSWORD_ARG) ?: return
            callback(keyUUID, password)
        }
    }
}
