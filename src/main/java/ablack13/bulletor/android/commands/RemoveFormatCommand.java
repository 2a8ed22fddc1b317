package ablack13.bulletor.android.commands;

/**
 * Clears the inline styles of the selection.
 */
public class RemoveFormatCommand extends Command {
    public RemoveFormatCommand() {
        super("document.execCommand('removeFormat',false,null);");
    }
}
