/*
 * Holds a one-field name editor for subclasses to fill in. initUI prefills the field from
 * initialName(), and the keyboard's done action and the toolbar's done item both call the private
 * save(). That method trims the text, then either shows the subclass's empty-name message or hides
 * the keyboard and passes the name to the abstract save(name). The subclass reports completion by
 * calling finishWith, which sets an OK result on the host activity and closes it.
 */
package co.lorretia.note.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import co.lorretia.core.ext.snackbar
import co.lorretia.core.mvp.BasePresenter
import co.lorretia.core.mvp.BaseView
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.KeyboardHelper

import com.bvblogic.nimbusnote.R

/**
 * The name screen that folders and tags share: one text field, done on the keyboard or in the
 * toolbar saves a non-empty name; the result carries the saved item's id as "id".
 */
abstract class EditNameFragment<V : BaseView, P : BasePresenter<V>> : BasePanelFragment<V, P>() {

    private var etName: EditText? = null

    /** The name the field starts with. */
    protected abstract fun initialName(): String?

    protected abstract fun titleRes(): Int

    protected abstract fun emptyNameRes(): Int

    protected abstract fun save(name: String)

    override fun getLayoutRes(): Int = R.layout.fragment_edit_name

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        etName = rootView?.findViewById(R.id.et_text)
        etName?.setText(initialName() ?: "")
        // Selecting at the text's length puts the cursor after the prefilled name.
        etName?.setSelection(etName?.length() ?: 0)
        etName?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                save()
                true
            } else false
        }
    }

    override fun inflateToolbar() {
        super.inflateToolbar()
        // The second toolbar is used when present, otherwise the first; with neither, the toolbar
        // stays as the base class built it. Either way the first toolbar is emptied before the
        // close icon, title and done menu are set.
        val toolbar = toolbar2 ?: toolbar1 ?: return
        toolbar1?.removeAllViews()
        toolbar.setNavigation(R.drawable.ic_close_styled, ToolbarLayoutView.OnIcoClickListener {
            activity?.onBackPressed()
        })
        toolbar.setTitle(titleRes())
        toolbar.clearMenu()
        toolbar.setMenu(R.menu.menu_name_done, ToolbarLayoutView.OnMenuItemClick { item ->
            if (item.itemId == R.id.menu_done) {
                save()
            }
        })
    }

    private fun save() {
        // Trimming makes a name of only spaces count as empty: "  " becomes "" and shows the
        // message instead of saving.
        val name = etName?.text?.toString()?.trim() ?: ""
        if (name.isEmpty()) {
            snackbar(emptyNameRes()).show()
        } else {
            // The keyboard is hidden only for a name about to be saved; an empty name leaves it up
            // for correction.
            KeyboardHelper.hide(activity)
            save(name)
        }
    }

    protected fun finishWith(id: String) {
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra("id", id))
        activity?.finish()
    }
}
