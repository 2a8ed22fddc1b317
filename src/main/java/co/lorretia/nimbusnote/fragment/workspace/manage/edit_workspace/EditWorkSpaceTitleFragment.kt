/*
 * Lets the user rename the current workspace. The presenter loads the current title into the
 * field. Either the keyboard's Done action or the toolbar's done item then validates the trimmed
 * text before asking the presenter to save it. A name outside 1 to 255 characters only shows a
 * snackbar, while a valid one hides the keyboard first. When the presenter reports the edit, the
 * screen sets RESULT_OK and leaves through the back press path.
 */
package co.lorretia.nimbusnote.fragment.workspace.manage.edit_workspace

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import co.lorretia.core.ext.snackbar
import co.lorretia.core.interaction.OnBackPressedInteraction
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.KeyboardHelper

import com.bvblogic.nimbusnote.R

class EditWorkSpaceTitleFragment : BasePanelFragment<EditWorkSpaceTitleView, EditWorkSpaceTitlePresenter>(),
        EditWorkSpaceTitleView, OnBackPressedInteraction {

    private var etWorkSpaceName: EditText? = null

    override fun createPresenter(): EditWorkSpaceTitlePresenter = EditWorkSpaceTitlePresenterImpl()

    override fun getLayoutRes() = R.layout.fragment_edit_workspace

    override fun initUI(rootView: View?) {
        etWorkSpaceName = rootView?.findViewById(R.id.et_text)
        etWorkSpaceName?.requestFocus()
        setListeners()
    }

    private fun setListeners() {
        etWorkSpaceName?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                // Both this action and the toolbar's done item go through validateWorkSpace.
                // Returning true marks Done as handled, and any other action returns false so
                // default handling still applies.
                EditorInfo.IME_ACTION_DONE -> {
                    validateWorkSpace()
                    true
                }
                else -> false
            }
        }
    }

    override fun loadContentData() {
        presenter.loadWorkSpaceInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyboard opens 300 ms after the view exists, for the field that already took focus
        // in initUI.
        HandlerUtils.postDelayed(Runnable {
            KeyboardHelper.show(activity)
        }, 300)
    }

    override fun loadToolbarsData() {
        toolbar1?.apply {
            removeAllViews()
            setNavigation(R.drawable.ic_close_light_24px, ToolbarLayoutView.OnIcoClickListener {
                KeyboardHelper.hide(activity)
                activity?.onBackPressed()
            })
        }

        toolbar2?.apply {
            removeAllViews()
            setTitle(R.string.rename_workspace)
            clearMenu()
            setMenu(R.menu.menu_done, ToolbarLayoutView.OnMenuItemClick {
                if (it.itemId == R.id.action_done_toolbar) {
                    validateWorkSpace()
                }
            })
        }
    }

    override fun onLoadWorkSpaceInfo(title: String) {
        etWorkSpaceName?.setText(title)
        // Puts the cursor after the loaded title so typing appends. For example, a 9-character
        // title puts the selection at 9.
        etWorkSpaceName?.text?.let { etWorkSpaceName?.setSelection(it.length) }
    }

    override fun onWorkSpaceEdit(workSpaceId: String) {
        activity?.apply {
            // Unlike the close icon, which only hides the keyboard and goes back, a successful
            // rename sets RESULT_OK before leaving the same way.
            setResult(Activity.RESULT_OK)
            onBackPressed()
        }
    }

    private fun validateWorkSpace() {
        // Trimming happens before the length check, so a name made only of spaces becomes empty
        // and is rejected.
        val title = etWorkSpaceName?.text.toString().trim()
        // Workspace name must be 1..255 characters long
        if (1 > title.length || 255 < title.length) {
            snackbar(R.string.workspace_name_error).show()
        } else {
            KeyboardHelper.hide(activity)
            presenter.editWorkSpaceTitle(title)
        }
    }
}
