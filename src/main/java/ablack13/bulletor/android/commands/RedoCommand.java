/*
 * Script line redoing the last undone edit through the page's execCommand.
 */
package ablack13.bulletor.android.commands;

public class RedoCommand extends Command {
    public RedoCommand() {
        super("document.execCommand('redo',false,null);");
    }
}
