/*
 * Script line pasting the given text into the editor, escaped into a double-quoted literal.
 */
package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

public class PasteCommand extends Command {

    public PasteCommand(String pasteStr) {
        super("Editor.pasteText(\"" + StringEscapeUtils.escapeJavaScript(pasteStr) + "\");");
    }
}
