package ablack13.bulletor.android.commands;

/**
 * Space, in CSS pixels, that the page keeps free above the content for the panel.
 */
public class SetTopMarginCommand extends Command {
    public SetTopMarginCommand(int topMargin) {
        super("Bulletor.setTopMargin(" + topMargin + ");");
    }
}
