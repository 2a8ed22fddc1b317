package ablack13.bulletor.android.commands;

/**
 * Turns the selected lines into a numbered list, or back into plain lines.
 */
public class NumberListCommand extends Command {
    public NumberListCommand() {
        super("document.execCommand('insertOrderedList',false,null);");
    }
}
