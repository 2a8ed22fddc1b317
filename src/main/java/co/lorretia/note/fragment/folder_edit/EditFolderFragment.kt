package co.lorretia.note.fragment.folder_edit

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import co.lorretia.core.ext.snackbar
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.nimbusnote.activities.base.OnePanelActivity

import com.bvblogic.nimbusnote.R

/**
 * Names a new folder, or renames one. The screen's result carries the folder's global ID as "id".
 */
class EditFolderFragment : BasePanelFragment<EditFolderView, EditFolderPresenter>(), EditFolderView {

    private lateinit var options: EditFolderOptions
    private var etName: EditText? = null

    companion object {
        private const val OPTIONS = "optionID"

        fun getIntent(c: Context, options: EditFolderOptions): Intent {
            val intent = OnePanelActivity.getStartIntent(c, EditFolderFragment::class.java)
            intent.putExtra(OPTIONS, options)
            return intent
        }

        fun getInstance(options: EditFolderOptions): EditFolderFragment {
            val fragment = EditFolderFragment()
            fragment.arguments = Bundle().apply { putSerializable(OPTIONS, options) }
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val given = arguments?.getSerializable(OPTIONS) as? EditFolderOptions
        if (given == null) {
            activity?.onBackPressed()
        } else {
            options = given
        }
    }

    override fun getLayoutRes(): Int = R.layout.fragment_edit_name

    override fun createPresenter(): EditFolderPresenter = EditFolderPresenter()

    override fun initUI(rootView: View?) {
        super.initUI(rootView)
        etName = rootView?.findViewById(R.id.et_text)
        etName?.setText(presenter.getFolderTitle(options) ?: "")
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
        val toolbar = toolbar2 ?: toolbar1 ?: return
        toolbar1?.removeAllViews()
        toolbar.setNavigation(R.drawable.ic_close_styled, ToolbarLayoutView.OnIcoClickListener {
            activity?.onBackPressed()
        })
        toolbar.setTitle(if (options.mode == EditFolderOptions.Mode.EDIT) R.string.rename_folder else R.string.new_folder)
        toolbar.clearMenu()
        toolbar.setMenu(R.menu.menu_name_done, ToolbarLayoutView.OnMenuItemClick { item ->
            if (item.itemId == R.id.menu_done) {
                save()
            }
        })
    }

    private fun save() {
        val title = etName?.text?.toString()?.trim() ?: ""
        if (title.isEmpty()) {
            snackbar(R.string.folder_name_empty).show()
        } else {
            KeyboardHelper.hide(activity)
            presenter.save(options, title)
        }
    }

    override fun onFolderSaved(globalId: String) {
        activity?.setResult(Activity.RESULT_OK, Intent().putExtra("id", globalId))
        activity?.finish()
    }
}
