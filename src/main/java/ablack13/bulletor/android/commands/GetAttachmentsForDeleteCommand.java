/*
 * Script line calling the editor's getAttachmentsForDeleteCommand function; the constructor also
 * writes a debug log line.
 */
package ablack13.bulletor.android.commands;

import android.util.Log;

public class GetAttachmentsForDeleteCommand extends Command {

    public GetAttachmentsForDeleteCommand() {

        super("Editor.getAttachmentsForDeleteCommand();");
        Log.d("GetAttachmentsForDeleteCommand", "getAttachmentsForDeleteCommand();");
    }
}
