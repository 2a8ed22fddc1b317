/*
 * Shows a bottom-sheet summary of the search filters for one workspace and reports which filter
 * action the user taps. getInstance stores the workspace ID in the arguments. onInflateMenuLayout
 * reads it back, loads the filtered folders and tags through SearchFilterManager, and shows their
 * titles or an 'all' placeholder. Each tap goes through setClickListener, which runs an optional
 * step and then closes with the chosen Action.
 */
package co.lorretia.nimbusnote.dialogs.bottom_sheet

import android.os.Bundle
import android.view.View
import android.widget.TextView
import co.lorretia.nimbusnote.dialogs.bottom_sheet.base.BaseBottomSheetContextMenuDialog
import co.lorretia.nimbusnote.utils.FolderComparator
import co.lorretia.nimbusnote.utils.TagComparator
import co.lorretia.note.utils.search.SearchFilterManager
import co.lorretia.note.view.CounterEndlessTextView
import com.bvblogic.nimbusnote.R

class SearchFilterContextBottomMenuDialog : BaseBottomSheetContextMenuDialog() {
    companion object {

        /**
         * The dialog must be created here, because onInflateMenuLayout reads workSpaceID with `!!`
         * and throws if it is absent.
         */
        fun getInstance(workSpaceID: String): SearchFilterContextBottomMenuDialog {
            val f = SearchFilterContextBottomMenuDialog()
            Bundle().apply {
                putString("workSpaceID", workSpaceID)
                f.arguments = this
            }
            return f
        }
    }

    enum class Action { FILTER_FOLDERS, FILTER_TAGS, RESET_FILTERS }

    /**
     * Both lateinit fields are assigned in onInflateMenuLayout; reading them before that throws.
     */
    private lateinit var reset: TextView
    private lateinit var filterManager: SearchFilterManager

    override fun onInflateMenuLayout(menu: View) {
        val workSpaceId = arguments?.getString("workSpaceID")!!
        val context = context!!
        filterManager = SearchFilterManager(workSpaceId)

        val folders = menu.findViewById<CounterEndlessTextView>(R.id.tv_folders_action)
        val tags = menu.findViewById<CounterEndlessTextView>(R.id.tv_tags_action)
        reset = menu.findViewById(R.id.tv_reset_action)

        // Null titles are dropped, so folders with no title count as unselected in the placeholder
        // and reset checks below.
        val selectedFolders = filterManager.getFilteredRootFolders()
            .sortedWith(FolderComparator(workSpaceId))
            .mapNotNull { it.getTitle() }
        val selectedTags = filterManager.getFilteredTags()
            .sortedWith(TagComparator())
            .map { it.getTitle() }

        folders.setText(if (selectedFolders.isEmpty()) arrayListOf(context.getString(co.lorretia.core.R.string.text_all_folders)) else ArrayList(selectedFolders), ", ")
        tags.setText(if (selectedTags.isEmpty()) arrayListOf(context.getString(co.lorretia.core.R.string.text_all_tags)) else ArrayList(selectedTags), ", ")

        // The reset row hides only when no folder title and no tag title is listed.
        if (selectedFolders.isEmpty() && selectedTags.isEmpty())
            reset.visibility = View.GONE

        setClickListener(Action.FILTER_FOLDERS, folders)
        setClickListener(Action.FILTER_TAGS, tags)
        // Filters are cleared before the sheet closes with RESET_FILTERS.
        setClickListener(Action.RESET_FILTERS, reset) { SearchFilterManager.clearFilters() }
    }

    /**
     * blocker runs before closeAndExit, and the Action is passed under the "action" key.
     */
    private fun setClickListener(action: Action, view: View, blocker: (() -> Unit)? = null) {
        view.setOnClickListener {
            blocker?.invoke()
            closeAndExit {
                putExtra("action", action)
            }
        }
    }

    override fun getMenuLayout(): Int = R.layout.view_bottom_sheet_search_filter_context_menu
}
