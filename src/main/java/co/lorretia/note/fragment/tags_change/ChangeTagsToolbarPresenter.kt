/*
 * Builds the tags picker's toolbar in one of two modes: a title with a close button and an
 * add-and-done or done-only menu, or a search field with a back arrow and a close item. iniToolbar
 * empties the toolbar before building either mode, and the implementer supplies the toolbar,
 * activity, menu listener, edit right and search callbacks. Search mode is never stored; it is
 * read back from whether the menu holds the close item that only iniSearchToolbar installs.
 */
package co.lorretia.note.fragment.tags_change

import android.app.Activity
import android.view.MenuItem
import android.view.ViewGroup

import co.lorretia.core.ui.view.IToolbar
import co.lorretia.core.utils.KeyboardHelper
import co.lorretia.nimbusnote.extensions.getThemeColor
import co.lorretia.note.view.SearchToolBarView

import com.bvblogic.nimbusnote.R
import co.lorretia.core.R as CoreR

/**
 * The toolbar of the tags picker: a title with add, done and search items, or a search field.
 */
interface ChangeTagsToolbarPresenter {

    fun getToolBarMenuClickListener(): IToolbar.MenuListener

    /**
     * With notify false the toolbar is rebuilt without calling onSearchMode.
     */
    fun iniToolbar(searchMode: Boolean, notify: Boolean = true, searchQuery: String? = null) {
        // The implementer learns of the mode change before the toolbar is rebuilt;
        // tryGoBackFromSearch relies on the default true so that leaving search is reported.
        if (notify) onSearchMode(searchMode)

        // Clearing views and menu first stops the previous mode's search view or menu items from
        // staying behind on a rebuild.
        toolbar().removeAllViews()
        toolbar().clearMenu()

        if (searchMode) {
            iniSearchToolbar(searchQuery)
        } else {
            iniSimpleToolbar()
        }
    }

    // The close item is only present in the search menu.
    fun isInSearchMode(): Boolean = toolbar().getMenu()?.findItem(R.id.menu_close) != null

    /**
     * Returns true when the back press was used to leave search mode.
     */
    fun tryGoBackFromSearch(): Boolean {
        if (isInSearchMode()) {
            // The empty query is sent before the rebuild so the list stops being filtered when the
            // title toolbar returns.
            onSearchQuery("")
            iniToolbar(false)
            return true
        }
        return false
    }

    fun onSearchMode(enabledMode: Boolean)

    fun onSearchQuery(query: String?)

    fun activity(): Activity?

    fun toolbar(): IToolbar

    fun canEdit(unit: (Boolean) -> Unit)

    private fun iniSimpleToolbar() {
        val activity = activity() ?: return

        toolbar().setNavigation(R.drawable.ic_close_styled) {
            activity()?.onBackPressed()
        }
        toolbar().setTitle(R.string.select_tags)
        // canEdit answers through a callback, so the menu appears whenever it answers; with the
        // edit right the menu also offers adding a tag.
        canEdit { canEdit ->
            toolbar().setMenu(if (canEdit) R.menu.menu_add_done_styled else R.menu.menu_done_styled, getToolBarMenuClickListener())
        }

        // Leaving search closes the keyboard that iniSearchToolbar opened.
        KeyboardHelper.hide(activity)
    }

    private fun iniSearchToolbar(searchQuery: String?) {
        val activity = activity() ?: return

        toolbar().setNavigation(CoreR.drawable.ic_back_arrow_styled) {
            activity()?.onBackPressed()
        }
        // This menu holds menu_close, which isInSearchMode checks and the search view uses as its
        // clear button.
        toolbar().setMenu(R.menu.menu_search_styled)

        val searchView = SearchToolBarView(activity).apply {
            setHintText(R.string.search_tags)
            setTitleTextColor(activity.getThemeColor(CoreR.attr.title_text_color))
            setHintTextColor(activity.getThemeColor(CoreR.attr.sub_title_text_color))
            listener = object : SearchToolBarView.SearchToolBarViewListener {
                override fun getClearMenuBtn(): MenuItem? = toolbar().getMenu()?.findItem(R.id.menu_close)

                override fun onSearchQueryTyped(text: String) = onSearchQuery(text)

                override fun onSearchButtonTyped(text: String) {
                    KeyboardHelper.hide(activity)
                }
            }
            // When the toolbar is rebuilt in search mode, a query passed in is put back into the
            // field.
            searchQuery?.let { setTextSilent(it) }
        }
        toolbar().addView(ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT), searchView)

        KeyboardHelper.show(activity)
    }
}
