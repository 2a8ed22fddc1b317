package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Sets the font family of the selection, given as a CSS family list.
 */
public class SetFontCommand extends Command {
    public SetFontCommand(String fontFamily) {
        super("Bulletor.setFont(\"" + StringEscapeUtils.escapeJavaScript(fontFamily) + "\");");
    }
}
