/*
 * Script line inserting a new image with the given path, escaped into a double-quoted string
 * literal.
 */
package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

public class InsertImageCommand extends Command {
    public InsertImageCommand(String imagePath) {
        super("Editor.insertNewImage(\"" + StringEscapeUtils.escapeJavaScript(imagePath) + "\");");
    }
}
