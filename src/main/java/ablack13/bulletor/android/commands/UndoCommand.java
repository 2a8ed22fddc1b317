/*
 * Script line undoing the last edit through the page's execCommand.
 */
package ablack13.bulletor.android.commands;

public class UndoCommand extends Command {
    public UndoCommand() {
        super("document.execCommand('undo',false,null);");
    }
}
