/*
 * Script line toggling bold on the current selection through execCommand.
 */
package ablack13.bulletor.android.commands;

public class BoldCommand extends Command {
    public BoldCommand() {
        super("document.execCommand('Bold',null,false);");
    }
}
