/*
 * Sets up the reminder screen's two toolbars: the first gets a close icon and a title, the second
 * an optional done menu. Implementers supply the toolbars, activity, menu listener and whether
 * done shows; iniToolbar clears both toolbars, detaches old menu listeners, then builds the simple
 * toolbar.
 */
package co.lorretia.note.fragment.reminder.time

import android.app.Activity

import co.lorretia.core.ui.view.ToolbarLayoutView
import co.lorretia.core.utils.HandlerUtils
import co.lorretia.core.utils.KeyboardHelper

import com.bvblogic.nimbusnote.R

interface TimeReminderToolbarPresenter {

    fun hasDoneMenu() : Boolean
    fun toolbar1(): ToolbarLayoutView?
    fun toolbar2(): ToolbarLayoutView?
    fun activity(): Activity?
    fun getToolBarMenuClickListener(): ToolbarLayoutView.OnMenuItemClick?


    fun iniToolbar() {
        clearToolbar()
        toolbar1()?.setOnMenuItemClick(null)
        toolbar2()?.setOnMenuItemClick(null)
        iniSimpleToolbar()
    }

    /**
     * Adds the done menu when hasDoneMenu is true, else removes only the done item, so it can be
     * called again whenever that answer changes.
     */
    fun refreshDoneMenu() {
        if(hasDoneMenu()) {
            toolbar2()?.setMenu(R.menu.menu_done, getToolBarMenuClickListener())
        } else {
            toolbar2()?.menu?.removeItem(R.id.action_done_toolbar)
        }
    }

    private fun clearToolbar() {
        toolbar1()?.removeAllViews()
        toolbar2()?.removeAllViews()
        toolbar2()?.clearMenu()
    }

    private fun iniSimpleToolbar() {
        activity()?.apply {
            toolbar1()?.setNavigation(co.lorretia.core.R.drawable.ic_close_light_24px)
            toolbar1()?.setNavigationOnIcoClickListener(object : ToolbarLayoutView.OnIcoClickListener {
                override fun onClick() {
                    KeyboardHelper.hide(activity())
                    // Goes back only after KEYBOARD_HIDE_TIME, once the keyboard has hidden, and
                    // asks for the activity again at that point.
                    HandlerUtils.postDelayed({
                        activity()?.onBackPressed()
                    }, KeyboardHelper.KEYBOARD_HIDE_TIME)
                }
            })
            toolbar1()?.setTitle(com.selvotro.cropper.R.string.reminder)
            refreshDoneMenu()
        }
    }
}
