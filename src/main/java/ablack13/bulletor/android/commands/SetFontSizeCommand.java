package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Sets the font size of the selection, given with its unit (for example 12pt).
 */
public class SetFontSizeCommand extends Command {
    public SetFontSizeCommand(String fontSize) {
        super("Bulletor.setFontSize(\"" + StringEscapeUtils.escapeJavaScript(fontSize) + "\");");
    }
}
