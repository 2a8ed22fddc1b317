/*
 * Script line replacing the editor's content with the given HTML, escaped into a single-quoted
 * literal.
 */
package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

public class LoadContentCommand extends Command {

    public LoadContentCommand(String commandLine) {
        super("Editor.setContent('" + StringEscapeUtils.escapeJavaScript(commandLine) + "');");
    }
}
