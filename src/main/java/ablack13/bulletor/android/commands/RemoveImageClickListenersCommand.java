/*
 * Script line telling the editor to detach its image click listeners.
 */
package ablack13.bulletor.android.commands;

public class RemoveImageClickListenersCommand extends Command {

    public RemoveImageClickListenersCommand() {

        super("Editor.removeImageClickListeners();");

    }
}
