/*
 * Shows a bottom-sheet menu of nine note sort orders, marks the one currently stored in
 * SortTypeUtil, and writes a new choice back when a row is tapped. onInflateMenuLayout looks up
 * each row and its checkmark view, turns on the checkmark that matches SortTypeUtil.getNoteSort(),
 * and then wires every row through setClickListener with its Sort value. setClickListener maps the
 * Sort to a SortTypeUtil code and calls closeAndExit. The colour row first opens
 * ColorSelectorDialog and stores both the code and the chosen colour.
 */
package co.lorretia.nimbusnote.dialogs.bottom_sheet

import android.graphics.Color
import android.view.View
import co.lorretia.nimbusnote.dialogs.bottom_sheet.base.BaseBottomSheetContextMenuDialog
import co.lorretia.nimbusnote.views.colorselector.ColorSelectorDialog
import co.lorretia.note.utils.SortTypeUtil
import com.bvblogic.nimbusnote.R

class NotesSortContextBottomMenuDialog : BaseBottomSheetContextMenuDialog() {
    companion object {

        /**
         * Takes no arguments; the dialog reads all its state from SortTypeUtil when its menu is
         * inflated.
         */
        fun getInstance() = NotesSortContextBottomMenuDialog()
    }

    /**
     * One value per menu row; setClickListener translates each into the SortTypeUtil code it
     * stores, and COLOR also needs a colour to be picked.
     */
    enum class Sort { DATE_UPD_ASC, DATE_UPD_DESC, DATE_CREATED_ASC, DATE_CREATED_DESC, NAME_ASC, NAME_DESC, TODO, REMINDER,
        COLOR }

    /**
     * The view IDs must exist in the layout returned by getMenuLayout, because the findViewById
     * results are used without null checks.
     */
    override fun onInflateMenuLayout(menu: View) {
        val menuItemDateUpdAsc = menu.findViewById<View>(R.id.ll_sort_by_date_upd_asc)
        val menuItemDateUpdDesc = menu.findViewById<View>(R.id.ll_sort_by_date_upd_desc)
        val menuItemDateCreatedAsc = menu.findViewById<View>(R.id.ll_sort_by_date_created_asc)
        val menuItemDateCreatedDesc = menu.findViewById<View>(R.id.ll_sort_by_date_created_desc)
        val menuItemNameAsc = menu.findViewById<View>(R.id.ll_sort_by_name_asc)
        val menuItemNameDesc = menu.findViewById<View>(R.id.ll_sort_by_name_desc)
        val menuItemTodo = menu.findViewById<View>(R.id.ll_sort_by_todo)
        val menuItemReminder = menu.findViewById<View>(R.id.ll_sort_by_reminders)
        val menuItemColor = menu.findViewById<View>(R.id.ll_sort_by_color)

        // Checkmark views; only the one whose case matches the stored sort code is made visible
        // here.
        val ivDoneDateUpdAsc = menu.findViewById<View>(R.id.iv_done_date_upd_asc)
        val ivDoneDateUpdDesc = menu.findViewById<View>(R.id.iv_done_date_upd_desc)
        val ivDoneDateCreatedAsc = menu.findViewById<View>(R.id.iv_done_date_created_asc)
        val ivDoneDateCreatedDesc = menu.findViewById<View>(R.id.iv_done_date_created_desc)
        val ivDoneNameAsc = menu.findViewById<View>(R.id.iv_done_name_asc)
        val ivDoneNameDesc = menu.findViewById<View>(R.id.iv_done_name_desc)
        val ivDoneTodo = menu.findViewById<View>(R.id.iv_done_todo)
        val ivDoneReminder = menu.findViewById<View>(R.id.iv_done_reminder)
        val ivDoneColor = menu.findViewById<View>(R.id.iv_done_color)

        // Numeric note sort codes stored by SortTypeUtil
        when(SortTypeUtil.getNoteSort()) {
            // These codes must match the ones written in setClickListener; for example
            // DATE_UPD_ASC writes SORT_91_AZ and is checked by that case. A code with no case here
            // checks no row.
            SortTypeUtil.SORT_AZ -> {
                ivDoneNameAsc.visibility = View.VISIBLE
            }
            SortTypeUtil.SORT_ZA -> {
                ivDoneNameDesc.visibility = View.VISIBLE
            }
            SortTypeUtil.SORT_19_AZ -> {
                ivDoneDateCreatedAsc.visibility = View.VISIBLE
            }
            SortTypeUtil.SORT_91_ZA -> {
                ivDoneDateUpdDesc.visibility = View.VISIBLE
            }
            SortTypeUtil.SORT_REMINDERS -> {
                ivDoneReminder.visibility = View.VISIBLE
            }
            SortTypeUtil.SORT_TODO_LISTS -> {
                ivDoneTodo.visibility = View.VISIBLE
            }
            SortTypeUtil.SORT_19_ZA -> {
                ivDoneDateCreatedDesc.visibility = View.VISIBLE
            }
            SortTypeUtil.SORT_91_AZ -> {
                ivDoneDateUpdAsc.visibility = View.VISIBLE
            }
            SortTypeUtil.SORT_BY_COLOR -> ivDoneColor.visibility = View.VISIBLE
        }

        setClickListener(Sort.DATE_UPD_ASC, menuItemDateUpdAsc)
        setClickListener(Sort.DATE_UPD_DESC, menuItemDateUpdDesc)
        setClickListener(Sort.DATE_CREATED_ASC, menuItemDateCreatedAsc)
        setClickListener(Sort.DATE_CREATED_DESC, menuItemDateCreatedDesc)
        setClickListener(Sort.NAME_ASC, menuItemNameAsc)
        setClickListener(Sort.NAME_DESC, menuItemNameDesc)
        setClickListener(Sort.TODO, menuItemTodo)
        setClickListener(Sort.REMINDER, menuItemReminder)
        setClickListener(Sort.COLOR, menuItemColor)
    }

    /**
     * Handles one row tap. For COLOR the sort is stored only after the colour picker returns,
     * while every other value is written at once and the sheet closes.
     */
    private fun setClickListener(action: Sort, view: View) {
        view.setOnClickListener {
            if (action == Sort.COLOR) {
                // `!!` throws if context is null when the row is tapped.
                context!!.run {
                    // The callback gets the picked colour as hex text without the '#'; for example
                    // "FF0000" is parsed as "#FF0000".
                    ColorSelectorDialog.getForSortInstance(this) {
                        // 0 doubles as the 'nothing parsed' marker, so a colour that parses to 0,
                        // such as #00000000, leaves the sort unchanged just like a parse failure.
                        var color = 0
                        try {
                            color = Color.parseColor("#$it")
                        }catch (e : Exception){
                            // unparsable color leaves the current sort unchanged
                        }
                        if (color != 0) {
                            // Colour sort needs both the code SORT_BY_COLOR and the chosen color.
                            SortTypeUtil.setNoteSort(SortTypeUtil.SORT_BY_COLOR)
                            SortTypeUtil.setNoteSortColor(color)
                        }
                        // The sheet closes whether or not a colour was stored.
                        closeAndExit()
                    }.show()
                }
            } else {
                // else only covers COLOR, which the if branch has already handled.
                when (action) {
                    Sort.DATE_UPD_ASC -> SortTypeUtil.setNoteSort(SortTypeUtil.SORT_91_AZ)
                    Sort.DATE_UPD_DESC -> SortTypeUtil.setNoteSort(SortTypeUtil.SORT_91_ZA)
                    Sort.DATE_CREATED_ASC -> SortTypeUtil.setNoteSort(SortTypeUtil.SORT_19_AZ)
                    Sort.DATE_CREATED_DESC -> SortTypeUtil.setNoteSort(SortTypeUtil.SORT_19_ZA)
                    Sort.NAME_ASC -> SortTypeUtil.setNoteSort(SortTypeUtil.SORT_AZ)
                    Sort.NAME_DESC -> SortTypeUtil.setNoteSort(SortTypeUtil.SORT_ZA)
                    Sort.TODO -> SortTypeUtil.setNoteSort(SortTypeUtil.SORT_TODO_LISTS)
                    Sort.REMINDER -> SortTypeUtil.setNoteSort(SortTypeUtil.SORT_REMINDERS)
                    else -> {}
                }

                // Closing follows the write, so the new code is already saved when the sheet goes
                // away.
                closeAndExit()
            }
        }
    }

    /**
     * This layout must contain all the ll_sort_by_* rows and iv_done_* checkmarks looked up above.
     */
    override fun getMenuLayout(): Int = R.layout.view_bottom_sheet_notes_sort_menu
}
