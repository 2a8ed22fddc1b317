/*
 * Script line calling the editor's replaceImageSrc with the two given paths in argument order,
 * each escaped into a double-quoted string literal.
 */
package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

public class ReplaceImageCommand extends Command {

    public ReplaceImageCommand(String sourceImagePath, String currImagePath) {

        super(String.format("Editor.replaceImageSrc(\"%s\",\"%s\"); ",
                StringEscapeUtils.escapeJavaScript(sourceImagePath),
                StringEscapeUtils.escapeJavaScript(currImagePath)));
    }
}
