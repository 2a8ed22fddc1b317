package co.lorretia.note.utils;

import android.text.Html;
import android.text.Spanned;

/**
 * HTML text (search excerpts, widget text) as styled text, with the compact legacy layout on every
 * API level.
 */
public class HtmlCompat {

    public static Spanned fromHtml(String html) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY);
    }
}
