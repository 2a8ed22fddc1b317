package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Loads the note's HTML into the page, with the panel margin, the scroll offset to restore, the
 * text to mark (none when null) and the theme. The preview's HTML, like the editor's, comes
 * already escaped for a script string (as the presenters hand it over), so it is quoted as it is.
 */
public class SetContentCommand extends Command {
    public SetContentCommand(String escapedHtmlContent, int topMargin, int topScroll, String toHighlight, boolean isDarkTheme) {
        super("Bulletor.setContent(\"" + escapedHtmlContent + "\", " + topMargin + ", " + topScroll + ", "
                + quote(toHighlight) + ", " + isDarkTheme + ");");
    }

    /**
     * Loads the editor's body. The text comes already escaped for a script string (as the editor's
     * presenter hands it over), so it is quoted as it is.
     */
    public SetContentCommand(String escapedHtmlContent, int topScroll) {
        super("Bulletor.setContent(\"" + escapedHtmlContent + "\", " + topScroll + ");");
    }

    private static String quote(String text) {
        return text == null ? "null" : "\"" + StringEscapeUtils.escapeJavaScript(text) + "\"";
    }
}
