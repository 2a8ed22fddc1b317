/*
 * Script line toggling italic on the current selection through execCommand.
 */
package ablack13.bulletor.android.commands;

public class ItalicCommand extends Command {
    public ItalicCommand() {
        super("document.execCommand('Italic',null,false);");
    }
}
