/*
 * Collects a workspace name, checks its length and passes it to the presenter, which answers
 * through onWorkSpaceAdded or onWorkSpaceAddError. The keyboard Done action, the create button and
 * the toolbar done item all lead to validateWorkSpace. The isAddingBlocked flag is shared between
 * validation and the error callback, so only one request is sent until one fails. On success, the
 * new id goes back to the calling activity as its result, and the activity finishes.
 */
package co.lorretia.nimbusnote.fragment.workspace.adding

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText

import co.lorretia.core.ext.snackbar
import co.lorretia.core.ui.base.fragment.BasePanelFragment
import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.KeyboardHelper

import com.bvblogic.nimbusnote.R

class AddWorkSpaceFragment : BasePanelFragment<AddWorkspaceView, AddWorkSpacePresenter>(),
        AddWorkspaceView {

    private var etWorkSpaceName: EditText? = null
    private var createBtn: View? = null
    private var cancelBtn: View? = null
    /**
     * Set when a request is sent and cleared only by onWorkSpaceAddError. Extra taps while a
     * request is pending do nothing, and after a success the activity finishes instead.
     */
    private var isAddingBlocked = false

    override fun getLayoutRes(): Int {
        return R.layout.fragment_add_workspace
    }

    override fun createPresenter(): AddWorkSpacePresenter {
        return AddWorkSpacePresenterImpl()
    }

    override fun inflateToolbar() {
        super.inflateToolbar()
        iniToolbar()
    }

    override fun initUI(rootView: View?) {
        super.initUI(rootView)

        // Views are found with safe calls, so if rootView is null they stay null and setListeners
        // attaches nothing.
        etWorkSpaceName = rootView?.findViewById(R.id.et_text)
        createBtn = rootView?.findViewById(R.id.create_button)
        cancelBtn = rootView?.findViewById(R.id.cancel_button)

        setListeners()
    }

    private fun setListeners() {
        // Returning true consumes only the Done action, and every other IME action falls through
        // to default handling.
        etWorkSpaceName?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                validateWorkSpace()
                true
            } else false
        }
        createBtn?.setOnClickListener { validateWorkSpace() }
        cancelBtn?.setOnClickListener {
            // Let the keyboard hide before leaving the screen
            KeyboardHelper.hide(activity)
            // Going back is delayed by KEYBOARD_HIDE_TIME so the keyboard hides first, as the
            // comment above says.
            HandlerUtils.postDelayed(Runnable { activity?.onBackPressed() }, KeyboardHelper.KEYBOARD_HIDE_TIME)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The keyboard is opened after a 300 ms delay rather than directly in onViewCreated.
        HandlerUtils.postDelayed(Runnable { KeyboardHelper.show(context) }, 300)
    }

    override fun onWorkSpaceAdded(workSpaceId: String) {
        val intent = Intent()
        // The caller reads the new workspace's global id from the "workspaceId" extra.
        intent.putExtra("workspaceId", workSpaceId)
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    override fun onWorkSpaceAddError() {
        isAddingBlocked = false
    }

    private fun iniToolbar() {
        toolbar1?.removeAllViews()
        toolbar1?.setNavigation(R.drawable.ic_arrow_back_light_24px, ToolbarLayoutView.OnIcoClickListener {
            activity?.onBackPressed()
        })

        toolbar2?.removeAllViews()
        toolbar2?.setTitle(R.string.new_workspace)
        toolbar2?.clearMenu()
        toolbar2?.setMenu(R.menu.menu_done, ToolbarLayoutView.OnMenuItemClick { item ->
            if (item.itemId == R.id.action_done_toolbar) {
                validateWorkSpace()
            }
        })

    }

    private fun validateWorkSpace() {
        val workSpaceName = etWorkSpaceName?.text.toString()
        // Accepts lengths from 1 to 255 inclusive. An empty field has length 0 and shows the error
        // snackbar, and 256 characters fail the same way.
        if (1 > workSpaceName.length || 255 < workSpaceName.length) {
            snackbar(R.string.workspace_name_error).show()
        } else {
            KeyboardHelper.hide(activity)
            // The keyboard is hidden before this check, so a blocked tap still closes it.
            if(isAddingBlocked) return
            isAddingBlocked = true
            presenter.addWorkSpace(workSpaceName)
        }
    }
}
