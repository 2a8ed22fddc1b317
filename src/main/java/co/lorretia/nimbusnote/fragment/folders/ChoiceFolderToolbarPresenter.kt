/*
 * Switches a folder-choice screen's toolbar between a plain mode and a search mode. Plain mode has
 * a close icon, a title and an optional add/done menu; search mode has a back arrow, the search
 * menu and a search text view. The implementing class supplies the activity, the toolbar, the
 * options, the permission checks and the callbacks. Before building either mode, iniToolbar clears
 * the views and menu and detaches the menu listener. Search mode is detected by whether the menu
 * has the close item.
 */
package co.lorretia.nimbusnote.fragment.folders

import android.app.Activity
import android.view.MenuItem
import android.view.ViewGroup
import co.lorretia.core.ui.view.IToolbar
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.nimbusnote.extensions.getThemeColor
import co.lorretia.note.view.SearchToolBarView
import com.bvblogic.nimbusnote.R
import co.lorretia.core.R as CoreR

interface ChoiceFolderToolbarPresenter {
    val toolBarMenuClickListener: IToolbar.MenuListener

    fun options(): ChoiceFolderOptions

    /**
     * With notify false the toolbar is rebuilt without calling onSearchMode again.
     */
    fun iniToolbar(searchMode: Boolean, notify: Boolean = true) {
        if (notify) onSearchMode(searchMode)

        clearToolbar()
        toolbarPrimary()?.setMenuListener(null)

        if (searchMode) {
            iniSearchInNoteToolbar()
        } else {
            iniSimpleToolbar()
        }
    }

    // The close item is only present in the search menu.
    fun isInSearchMode(): Boolean = toolbarPrimary()?.getMenu()?.findItem(R.id.menu_close) != null

    /**
     * Returns true when it handled back: it clears the query, then leaves search mode. False lets
     * the caller handle back itself.
     */
    fun notifyToolbarAboutBackPressed(): Boolean {
        if (isInSearchMode()) {
            onSearchQuery("")
            iniToolbar(false)
            return true
        }
        return false
    }

    fun onSearchMode(enabledMode: Boolean)

    fun onSearchQuery(query: String)

    fun activity(): Activity?

    fun toolbarPrimary(): IToolbar?

    fun hasDoneMenu(): Boolean

    fun canEdit(): Boolean

    private fun clearToolbar() {
        toolbarPrimary()?.removeAllViews()
        toolbarPrimary()?.clearMenu()
    }

    fun tryRefreshDoneMenu() {
        // In search mode this returns early so the search menu is not replaced.
        if (isInSearchMode()) {
            return
        }

        val hasDoneMenu = hasDoneMenu()
        val canEdit = canEdit()
        // Both flags true gives add and done items, done alone gives done, and edit alone gives
        // add. If neither is true, the current menu is left as it is.
        when {
            hasDoneMenu && canEdit -> toolbarPrimary()?.setMenu(R.menu.menu_add_done_styled, toolBarMenuClickListener)
            hasDoneMenu -> toolbarPrimary()?.setMenu(R.menu.menu_done_styled, toolBarMenuClickListener)
            canEdit -> toolbarPrimary()?.setMenu(R.menu.menu_add_styled, toolBarMenuClickListener)
        }
    }

    private fun iniSimpleToolbar() {
        // Without an activity, the toolbar is left untouched.
        val supportActivity = activity() ?: return

        toolbarPrimary()?.setNavigation(R.drawable.ic_close_styled)
        toolbarPrimary()?.setNavigationListener {
            activity()?.onBackPressed()
        }

        toolbarPrimary()?.setTitle(options().actionTitle)
        tryRefreshDoneMenu()

        KeyboardHelper.hide(supportActivity)
    }

    private fun iniSearchInNoteToolbar() {
        val supportActivity = activity() ?: return

        toolbarPrimary()?.setNavigation(CoreR.drawable.ic_back_arrow_styled) {
            activity()?.onBackPressed()
        }

        toolbarPrimary()?.setMenu(R.menu.menu_search_styled)

        val searchEditText = SearchToolBarView(supportActivity).apply {
            setHintText(CoreR.string.search_folders)
            setTitleTextColor(supportActivity.getThemeColor(CoreR.attr.title_text_color))
            setHintTextColor(supportActivity.getThemeColor(CoreR.attr.sub_title_text_color))
            listener = object : SearchToolBarView.SearchToolBarViewListener {
                // The close item of the search menu serves as the view's clear button.
                override fun getClearMenuBtn(): MenuItem? = toolbarPrimary()?.getMenu()?.findItem(R.id.menu_close)

                override fun onSearchQueryTyped(text: String) = onSearchQuery(text)

                // Searching is driven only by the typed text, so pressing the search button does
                // nothing.
                override fun onSearchButtonTyped(text: String) {
                }
            }
        }
        toolbarPrimary()?.addView(
            ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ), searchEditText
        )

        KeyboardHelper.show(supportActivity)
    }
}
