/*
 * Shows text in a font loaded from the app's assets, chosen by an integer code. The TYPEFACE enum
 * maps each code to a display name, an asset path and a font-family list, and its lookups by code
 * or by name return IBM_PLEX_SANS when nothing matches. The constructors read the code from the
 * nn_typeface XML attribute, or use 24 when there are no attributes, and apply the font unless the
 * view is in the layout editor. Loaded Typeface objects sit in one map shared by every instance
 * and keyed by code, so each asset is read once per process.
 */
package ablack13.bulletor.android.widget

import ablack13.bulletor.android.R
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class NimbusTextView : AppCompatTextView {

    /**
     * fullName defaults to typeFaceName, as for the Roboto entries. Codes 15 and 16 have no entry,
     * so looking them up returns the default.
     */
    enum class TYPEFACE constructor(val type: Int, val typeFaceName: String, val typefaceAssetsPath: String, val fullName: String = typeFaceName) {
        ROBOTO_REGULAR(0, "Roboto Regular", "fonts/Roboto-Regular.ttf"),
        ARIAL_BLACK(1, "Arial Black", "fonts/arial-black.ttf", "arial black,sans-serif;"),
        ANDALE_MONO(2, "Andale Mono", "fonts/arial.ttf", "andale mono,monospace;"),
        ARIAL(3, "Arial", "fonts/arial.ttf", "arial,helvetica,sans-serif;"),
        BOOK_ANTIQUA(4, "Book Antiqua", "fonts/book-antiqua.ttf", "book antiqua,palatino,serif;"),
        COMIC_SANS_MS(5, "Comic Sans MS", "fonts/comic-neue.ttf", "comic sans ms,sans-serif;"),
        COURIER_NEW(6, "Courier New", "fonts/courier-new.ttf", "courier new,courier,monospace;"),
        GEORGIA(7, "Georgia", "fonts/georgia.ttf", "georgia,palatino,serif;"),
        HELVETICA(8, "Helvetica", "fonts/helvetica.ttf", "helvetica,arial,sans-serif;"),
        SYMBOL(9, "Symbol", "fonts/symbol.ttf", "symbol"),
        TAHOMA(10, "Tahoma", "fonts/tahoma.ttf", "tahoma,arial,helvetica,sans-serif;"),
        TERMINAL(11, "Terminal", "fonts/terminal.ttf", "terminal,monaco,monospace;"),
        TIMES_NEW_ROMAN(12, "Times New Roman", "fonts/times-new-roman.ttf", "times new roman,times,serif;"),
        TREBUCHET(13, "Trebuchet MS", "fonts/trebuchet-ms.ttf", "trebuchet ms,geneva,sans-serif;"),
        VERDANA(14, "Verdana", "fonts/verdana.ttf", "verdana,geneva,sans-serif;"),

        ROBOTO_BOLD(17, "Roboto Bold", "fonts/Roboto-Bold.ttf"),
        ROBOTO_LIGHT(18, "Roboto Light", "fonts/Roboto-Light.ttf"),
        ROBOTO_MEDIUM(19, "Roboto Medium", "fonts/Roboto-Medium.ttf"),
        IMPACT(20, "Impact", "fonts/impact.ttf", "impact,sans-serif;"),
        MARCK_SCRIPT_REGULAR(21, "Marck Script Regular", "fonts/MarckScript-Regular.ttf", "Marck Script;"),
        CALIBRI(22, "Calibri", "fonts/calibri.ttf", "Calibri, Verdana, Geneva, sans-serif;"),
        OPEN_SANS_CONDENSED(23, "Open Sans Condensed", "fonts/open-sans-cond.ttf", "Open Sans Condensed, sans-serif;"),
        IBM_PLEX_SANS(24, "IBM Plex Sans", "fonts/IBMPlexSans-Regular.ttf", "IBM Plex Sans, sans-serif;");


        companion object {

            /**
             * Scans the entries in order by code. For example, code 16 matches nothing and yields
             * IBM_PLEX_SANS, while code 3 yields ARIAL.
             */
            fun getTypefaceByType(type: Int): TYPEFACE {
                var typeFace = DEFAULT_TYPEFACE
                for (item in TYPEFACE.values()) {
                    if (item.type == type) {
                        typeFace = item
                        break
                    }
                }
                return typeFace
            }

            /**
             * The match ignores case, so "arial black" finds ARIAL_BLACK. It compares typeFaceName
             * only, not fullName, and an unknown name yields the default.
             */
            fun getTypefaceByName(name: String): TYPEFACE {
                var typeFace = DEFAULT_TYPEFACE
                for (item in TYPEFACE.values()) {
                    if (item.typeFaceName.equals(name, ignoreCase = true)) {
                        typeFace = item
                        break
                    }
                }
                return typeFace
            }
        }
    }

    companion object {

        private var DEFAULT_TYPEFACE: TYPEFACE = TYPEFACE.getTypefaceByType(TYPEFACE.IBM_PLEX_SANS.type) // DEF Value

        /**
         * Nothing is ever removed, so each code keeps one Typeface for the life of the process,
         * shared by all views.
         */
        private val CACHE = HashMap<Int, Typeface>()

        private val cache: MutableMap<Int, Typeface>
            get() = CACHE
    }

    private var typeFaceInt: Int = 0
    /**
     * Recomputed from typeFaceInt on each read, so it follows the code the constructors stored.
     * setTypeFace does not change it.
     */
    private val defTypeface: NimbusTextView.TYPEFACE
        get() = TYPEFACE.getTypefaceByType(typeFaceInt)

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs){
        // A null attribute set uses the default code 24 (IBM_PLEX_SANS).
        if (attrs == null) {
            typeFaceInt = TYPEFACE.IBM_PLEX_SANS.type
            if (!isInEditMode) setTypeFace(defTypeface)
        } else {
            setup(context, attrs)
        }
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        setup(context, attrs)
    }

    private fun setup(context: Context, attributes: AttributeSet) {

        // Reads nn_typeface from the given attributes with no default style attribute or resource.
        // An absent value falls back to code 24.
        val typedArray = context.obtainStyledAttributes(attributes, R.styleable.NimbusTextView, 0, 0)
        typeFaceInt = typedArray.getInt(R.styleable.NimbusTextView_nn_typeface, TYPEFACE.IBM_PLEX_SANS.type)
        // The TypedArray is recycled before the edit-mode return, so it is released on both paths.
        typedArray.recycle()

        // In the layout editor the code is still stored, but no asset is loaded.
        if (isInEditMode) return

        setTypeFace(defTypeface)
    }

    /**
     * Set a chosen TYPEFACE enum
     */
    fun setTypeFace(typeFace: TYPEFACE) {
        setTypeface(getTypeFace(typeFace))
    }

    private fun getTypeFace(typeFace: TYPEFACE): Typeface {
        if (cache.containsKey(typeFace.type)) {
            return cache[typeFace.type] as Typeface
        }

        // createFromAsset throws when the asset path is missing, and the cache then gets no entry
        // for this code.
        val t = Typeface.createFromAsset(getContext().assets, typeFace.typefaceAssetsPath)

        cache[typeFace.type] = t

        return t
    }

}
