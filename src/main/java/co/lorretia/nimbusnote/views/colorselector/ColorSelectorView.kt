/*
 * A compound view that inflates a titled row of eight color buttons, marks the one matching a
 * stored color and reports the color the user taps. initById must run first: it stores the
 * callback that onClick invokes and, based on the title resource, reads the current color from a
 * note record, a folder record or the note sort setting. It then sets the matching button
 * selected. Note and folder colors are six-digit hex strings matched against the constants here,
 * while the sort color is an int matched against NoteObj constants. Taps arrive in onClick, which
 * turns the button into a hex string, or null for white, and passes it to the callback.
 */
package co.lorretia.nimbusnote.views.colorselector

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import co.lorretia.note.db.tables.NoteObj
import co.lorretia.note.db.dao.DaoProvider
import co.lorretia.note.db.tables.FolderObj
import co.lorretia.note.utils.SortTypeUtil
import com.bvblogic.nimbusnote.R

class ColorSelectorView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyles: Int = 0)
    : LinearLayout(context, attrs, defStyles), View.OnClickListener {

    // Hex codes of the selectable colors
    val COLOR_WHITE = "FFFFFF"
    /**
     * All values are uppercase hex without '#' or alpha, so a stored note color is uppercased
     * before it is compared with them.
     */
    val COLOR_RED = "ED5454"
    val COLOR_ORANGE = "FDA639"
    val COLOR_YELLOW = "FAC92F"
    val COLOR_BLUE = "42A5F5"
    val COLOR_NAVY_BLUE = "5573A7"
    val COLOR_VIOLET = "B39DDB"
    val COLOR_GREEN = "8BC34A"

    /**
     * Assigned only in initById; a click before that throws UninitializedPropertyAccessException.
     */
    private lateinit var callback: (String?) -> Unit

    /**
     * Inflating with attachToRoot true makes the layout's views children of this view, so
     * findViewById here finds the buttons. All eight buttons share this object as their click
     * listener.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_note_color_selector, this, true)

        findViewById<ImageButton>(R.id.btnColorWhite).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnColorRed).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnColorOrange).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnColorYellow).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnColorBlue).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnColorNavyBlue).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnColorViolet).setOnClickListener(this)
        findViewById<ImageButton>(R.id.btnColorGreen).setOnClickListener(this)
    }

    /**
     * The title resource doubles as the mode switch: note_color looks up a note by globalId,
     * folder_color looks up a folder, and any other title ignores globalId and reads the sort
     * color. For example, passing folder_color with a folder whose color is 42A5F5 selects the
     * blue button.
     */
    fun initById(titleResId: Int, globalId: String?, calback: (String?) -> Unit) {
        this.callback = calback
        setTitle(titleResId)
        when {
            titleResId == com.selvotro.cropper.R.string.note_color -> {
                val noteObjSelected = DaoProvider.getNoteObjDao().getUserModel(globalId)
                selectCurrentNoteColorButton(noteObjSelected)
            }
            titleResId == com.selvotro.cropper.R.string.folder_color -> {
                val folderObjSelected = DaoProvider.getFolderObjDao().getUserModel(globalId)
                selectCurrentFolderColorButton(folderObjSelected)
            }
            else -> selectCurrentSortColorButton()
        }
    }

    private fun setTitle(titleResId: Int) {
        findViewById<TextView>(R.id.tvTitle).setText(titleResId)
    }

    /**
     * A null note selects nothing. Because the color is uppercased, a stored ed5454 still matches
     * red. A color outside the eight, or any exception raised while reading or uppercasing it,
     * selects white.
     */
    private fun selectCurrentNoteColorButton(noteObjSelected: NoteObj?) {
        if (noteObjSelected != null) {
            try {
                val color = noteObjSelected.color.toUpperCase()
                when (color) {
                    COLOR_WHITE -> findViewById<ImageButton>(R.id.btnColorWhite).isSelected = true
                    COLOR_RED -> findViewById<ImageButton>(R.id.btnColorRed).isSelected = true
                    COLOR_ORANGE -> findViewById<ImageButton>(R.id.btnColorOrange).isSelected = true
                    COLOR_YELLOW -> findViewById<ImageButton>(R.id.btnColorYellow).isSelected = true
                    COLOR_BLUE -> findViewById<ImageButton>(R.id.btnColorBlue).isSelected = true
                    COLOR_NAVY_BLUE -> findViewById<ImageButton>(R.id.btnColorNavyBlue).isSelected = true
                    COLOR_VIOLET -> findViewById<ImageButton>(R.id.btnColorViolet).isSelected = true
                    COLOR_GREEN -> findViewById<ImageButton>(R.id.btnColorGreen).isSelected = true
                    else -> findViewById<ImageButton>(R.id.btnColorWhite).isSelected = true
                }
            } catch (e: Exception) {
                findViewById<ImageButton>(R.id.btnColorWhite).isSelected = true
            }

        }
    }

    /**
     * Unlike the note case, the color is compared as stored, so only exact uppercase values match;
     * a lowercase fac92f falls to white. A null folder selects nothing.
     */
    private fun selectCurrentFolderColorButton(folderObjSelected: FolderObj?) {
        if (folderObjSelected != null) {
            val color = folderObjSelected.color
            when (color) {
                COLOR_WHITE -> findViewById<ImageButton>(R.id.btnColorWhite).isSelected = true
                COLOR_RED -> findViewById<ImageButton>(R.id.btnColorRed).isSelected = true
                COLOR_ORANGE -> findViewById<ImageButton>(R.id.btnColorOrange).isSelected = true
                COLOR_YELLOW -> findViewById<ImageButton>(R.id.btnColorYellow).isSelected = true
                COLOR_BLUE -> findViewById<ImageButton>(R.id.btnColorBlue).isSelected = true
                COLOR_NAVY_BLUE -> findViewById<ImageButton>(R.id.btnColorNavyBlue).isSelected = true
                COLOR_VIOLET -> findViewById<ImageButton>(R.id.btnColorViolet).isSelected = true
                COLOR_GREEN -> findViewById<ImageButton>(R.id.btnColorGreen).isSelected = true
                else -> findViewById<ImageButton>(R.id.btnColorWhite).isSelected = true
            }
        }
    }

    /**
     * White is hidden in this mode, so when the sort color is white or matches no constant, the
     * selected button is the hidden one and no visible button shows as selected.
     */
    private fun selectCurrentSortColorButton() {
        findViewById<ImageButton>(R.id.btnColorWhite).visibility = View.GONE
        // Sort colors are stored as opaque ARGB ints
        when (SortTypeUtil.getNoteSortColor()) {
            NoteObj.COLOR_BLUE_INT -> findViewById<ImageButton>(R.id.btnColorBlue).isSelected = true
            NoteObj.COLOR_NAVY_BLUE_INT -> findViewById<ImageButton>(R.id.btnColorNavyBlue).isSelected = true
            NoteObj.COLOR_GREEN_INT -> findViewById<ImageButton>(R.id.btnColorGreen).isSelected = true
            NoteObj.COLOR_VIOLET_INT -> findViewById<ImageButton>(R.id.btnColorViolet).isSelected = true
            NoteObj.COLOR_RED_INT -> findViewById<ImageButton>(R.id.btnColorRed).isSelected = true
            NoteObj.COLOR_YELLOW_INT -> findViewById<ImageButton>(R.id.btnColorYellow).isSelected = true
            NoteObj.COLOR_ORANGE_INT -> findViewById<ImageButton>(R.id.btnColorOrange).isSelected = true
            NoteObj.COLOR_WHITE_INT -> findViewById<ImageButton>(R.id.btnColorWhite).isSelected = true
            else -> findViewById<ImageButton>(R.id.btnColorWhite).isSelected = true
        }
    }

    /**
     * Matches the clicked view against each button by equality; a view matching none leaves color
     * null, the same result as white. Only the callback is told, and this method does not change
     * which button is selected. Tapping orange, for example, passes FDA639.
     */
    override fun onClick(v: View?) {
        var color: String? = null
        when (v) {
            findViewById<ImageButton>(R.id.btnColorWhite) -> color = null
            findViewById<ImageButton>(R.id.btnColorRed) -> color = COLOR_RED
            findViewById<ImageButton>(R.id.btnColorOrange) -> color = COLOR_ORANGE
            findViewById<ImageButton>(R.id.btnColorYellow) -> color = COLOR_YELLOW
            findViewById<ImageButton>(R.id.btnColorBlue) -> color = COLOR_BLUE
            findViewById<ImageButton>(R.id.btnColorNavyBlue) -> color = COLOR_NAVY_BLUE
            findViewById<ImageButton>(R.id.btnColorViolet) -> color = COLOR_VIOLET
            findViewById<ImageButton>(R.id.btnColorGreen) -> color = COLOR_GREEN
        }
        callback.invoke(color)
    }
}
