package ablack13.bulletor.android.commands;

/**
 * Turns the selected lines into a bulleted list, or back into plain lines.
 */
public class BulletListCommand extends Command {
    public BulletListCommand() {
        super("document.execCommand('insertUnorderedList',false,null);");
    }
}
