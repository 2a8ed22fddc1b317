package ablack13.bulletor.android.commands;

/**
 * Scrolls the page to the given offset from its top.
 */
public class SetTopScrollCommand extends Command {
    public SetTopScrollCommand(int topScroll) {
        super("Bulletor.setTopScroll(" + topScroll + ");");
    }
}
