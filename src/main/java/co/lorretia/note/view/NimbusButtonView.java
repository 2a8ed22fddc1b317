/*
 * A button whose font is chosen by an integer attribute in its XML and loaded from the app assets.
 * The constructors read that number and map it to a NimbusTextView.TYPEFACE constant. They then
 * set the typeface, reusing fonts through a static map keyed by type number that all instances
 * share. The file also declares its own TYPEFACE enum, which pairs each type number with a short
 * name, a font-family list and an asset path, and offers lookups by number or by name.
 */
package co.lorretia.note.view;

import ablack13.bulletor.android.widget.NimbusTextView;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.bvblogic.nimbusnote.R;

import java.util.HashMap;
import java.util.Map;

public class NimbusButtonView extends AppCompatButton {
    private int typeFaceInt;

    /**
     * Static, so one map serves every button: a font asset opened for one instance is reused by
     * all later ones with the same type number.
     */
    private static Map<Integer, Typeface> CACHE = new HashMap<>();
    public NimbusButtonView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        setup(context, attrs);
    }

    public NimbusButtonView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        setup(context, attrs);
    }

    private void setup(final Context context, @NonNull final AttributeSet attrs) {
        // Index 0 is the first attribute of the NimbusButtonView styleable; when the XML leaves it
        // out, the default 0 is looked up as type 0. The array is recycled right after reading
        // because obtained TypedArrays are pooled.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.NimbusButtonView, 0, 0);
        this.typeFaceInt = typedArray.getInt(0, 0);
        typedArray.recycle();

        // In the layout editor this returns after the attribute is read, so no asset font is
        // loaded for the preview.
        if (isInEditMode()) {
            return;
        }

        setTypeFace(getDefTypeface());
    }

    private NimbusTextView.TYPEFACE getDefTypeface() {
        return NimbusTextView.TYPEFACE.Companion.getTypefaceByType(typeFaceInt);
    }

    public void setTypeFace(NimbusTextView.TYPEFACE typeFace) {
        setTypeface(getTypeFace(typeFace));
    }

    private static Map<Integer, Typeface> getCache() {
        return CACHE;
    }

    /**
     * On a cache hit the stored Typeface is returned; on a miss the font is created from the
     * constant's asset path and stored under its type number. Two buttons with the same type
     * therefore share one Typeface object, and the asset is read only for the first.
     */
    private Typeface getTypeFace(NimbusTextView.TYPEFACE typeFace) {
        Typeface t;
        if (getCache().containsKey(typeFace.getType())) {
            t = getCache().get(typeFace.getType());
        } else {
            t = Typeface.createFromAsset(getContext().getAssets(), typeFace.getTypefaceAssetsPath());
            getCache().put(typeFace.getType(), t);
        }
        return t;
    }

    /**
     * Each constant carries a type number, a short name, a font-family list ending in a semicolon,
     * and an asset path. Type numbers jump from 14 to 17, so 15 and 16 match no constant.
     */
    public enum TYPEFACE {
        ROBOTO_REGULAR(0, "Roboto Regular", "fonts/Roboto-Regular.ttf"),
        ARIAL_BLACK(1, "Arial Black", "arial black,sans-serif;", "fonts/arial-black.ttf"),
        ANDALE_MONO(2, "Andale Mono", "andale mono,monospace;", "fonts/arial.ttf"),
        ARIAL(3, "Arial", "arial,helvetica,sans-serif;", "fonts/arial.ttf"),
        BOOK_ANTIQUA(4, "Book Antiqua", "book antiqua,palatino,serif;", "fonts/book-antiqua.ttf"),
        COMIC_SANS_MS(5, "Comic Sans MS", "comic sans ms,sans-serif;", "fonts/comic-neue.ttf"),
        COURIER_NEW(6, "Courier New", "courier new,courier,monospace;", "fonts/courier-new.ttf"),
        GEORGIA(7, "Georgia", "georgia,palatino,serif;", "fonts/georgia.ttf"),
        HELVETICA(8, "Helvetica", "helvetica,arial,sans-serif;", "fonts/helvetica.ttf"),
        SYMBOL(9, "Symbol", "symbol", "fonts/symbol.ttf"),
        TAHOMA(10, "Tahoma", "tahoma,arial,helvetica,sans-serif;", "fonts/tahoma.ttf"),
        TERMINAL(11, "Terminal", "terminal,monaco,monospace;", "fonts/terminal.ttf"),
        TIMES_NEW_ROMAN(12, "Times New Roman", "times new roman,times,serif;", "fonts/times-new-roman.ttf"),
        TREBUCHET(13, "Trebuchet MS", "trebuchet ms,geneva,sans-serif;", "fonts/trebuchet-ms.ttf"),
        VERDANA(14, "Verdana", "verdana,geneva,sans-serif;", "fonts/verdana.ttf"),
        ROBOTO_BOLD(17, "Roboto Bold", "fonts/Roboto-Bold.ttf"),
        ROBOTO_LIGHT(18, "Roboto Light", "fonts/Roboto-Light.ttf"),
        ROBOTO_MEDIUM(19, "Roboto Medium", "fonts/Roboto-Medium.ttf"),
        IMPACT(20, "Impact", "impact,sans-serif;", "fonts/impact.ttf"),
        MARCK_SCRIPT_REGULAR(21, "Marck Script Regular", "Marck Script;", "fonts/MarckScript-Regular.ttf"),
        CALIBRI(22, "Calibri", "Calibri, Verdana, Geneva, sans-serif;", "fonts/calibri.ttf"),
        OPEN_SANS_CONDENSED(23, "Open Sans Condensed", "Open Sans Condensed, sans-serif;", "fonts/open-sans-cond.ttf"),
        IBM_PLEX_SANS(24, "IBM Plex Sans", "IBM Plex Sans, sans-serif;", "fonts/IBMPlexSans-Regular.ttf")

        ;
        private int type;
        private String name;
        private String fullName;
        private String typefaceAssetsPath;

        TYPEFACE(int type, String name, String fullName, String typefaceAssetsPath) {
            this.type = type;
            this.name = name;
            this.fullName = fullName;
            this.typefaceAssetsPath = typefaceAssetsPath;
        }

        /**
         * Used by the Roboto constants: the short name doubles as the full name, so ROBOTO_BOLD
         * gets "Roboto Bold" for both.
         */
        TYPEFACE(int type, String name, String typefaceAssetsPath) {
            this(type, name, name, typefaceAssetsPath);
        }

        public int getType() {
            return type;
        }

        public String getName() {
            return name;
        }

        public String getFullName() {
            return fullName;
        }

        public String getTypefaceAssetsPath() {
            return typefaceAssetsPath;
        }

        /**
         * Linear scan over values() that returns the first constant whose type equals the
         * argument, or null if none does. For example, 17 gives ROBOTO_BOLD, while 15 gives null.
         */
        public static TYPEFACE getTypefaceByType(int type) {
            TYPEFACE result = null;
            TYPEFACE[] weights = TYPEFACE.values();
            for (TYPEFACE w : weights) {
                if (w.getType() == type) {
                    result = w;
                    break;
                }
            }
            return result;
        }

        /**
         * Compares against the short name only, ignoring case: "arial" gives ARIAL, but
         * "arial,helvetica,sans-serif;" gives null. A null argument also gives null, because
         * equalsIgnoreCase returns false for null.
         */
        public static TYPEFACE getTypefaceByName(String name) {
            TYPEFACE result = null;
            TYPEFACE[] weights = TYPEFACE.values();
            for (TYPEFACE w : weights) {
                if (w.getName().equalsIgnoreCase(name)) {
                    result = w;
                    break;
                }
            }
            return result;
        }
    }
}
