/*
 * Script line asking the editor to delete the image at the given path, escaped into a
 * double-quoted string literal.
 */
package ablack13.bulletor.android.commands;

import android.util.Log;

import org.apache.commons.lang.StringEscapeUtils;

public class DeleteImageCommand extends Command {

    public DeleteImageCommand(String delImagePath) {

        super(String.format("Editor.deleteImage(\"%s\"); ", StringEscapeUtils.escapeJavaScript(delImagePath)));
        Log.d("DeleteImageCommand", String.format("Editor.deleteImage(%s);", delImagePath));
    }
}
