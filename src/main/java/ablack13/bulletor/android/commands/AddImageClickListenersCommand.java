/*
 * Script line telling the editor to attach click listeners to images.
 */
package ablack13.bulletor.android.commands;

public class AddImageClickListenersCommand extends Command {
    public AddImageClickListenersCommand() {
        super("Editor.addImageClickListeners();");
    }
}
