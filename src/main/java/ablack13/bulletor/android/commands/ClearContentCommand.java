package ablack13.bulletor.android.commands;

/**
 * Empties the preview page.
 */
public class ClearContentCommand extends Command {
    public ClearContentCommand() {
        super("Bulletor.clearContent();");
    }
}
