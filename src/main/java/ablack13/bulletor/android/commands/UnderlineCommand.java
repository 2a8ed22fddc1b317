/*
 * Script line toggling underline on the current selection through execCommand.
 */
package ablack13.bulletor.android.commands;

public class UnderlineCommand extends Command {
    public UnderlineCommand() {
        super("document.execCommand('Underline',null);");
    }
}
