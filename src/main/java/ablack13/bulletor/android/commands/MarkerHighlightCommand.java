package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Marks every match of the text in the page; an empty text clears the marks. The matches come
 * back through the view's onMarkHighLight.
 */
public class MarkerHighlightCommand extends Command {
    public MarkerHighlightCommand(String text) {
        super("Bulletor.markerHighlight(\"" + StringEscapeUtils.escapeJavaScript(text) + "\");");
    }
}
