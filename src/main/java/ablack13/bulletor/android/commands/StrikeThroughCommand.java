/*
 * Script line toggling strikethrough on the current selection through execCommand.
 */
package ablack13.bulletor.android.commands;

public class StrikeThroughCommand extends Command {
    public StrikeThroughCommand() {
        super("document.execCommand('StrikeThrough',null,false);");
    }
}
