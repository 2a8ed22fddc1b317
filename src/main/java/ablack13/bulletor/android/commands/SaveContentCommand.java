package ablack13.bulletor.android.commands;

/**
 * Asks the page for the title and content; the page answers through the editor's onContent.
 */
public class SaveContentCommand extends Command {
    public SaveContentCommand() {
        super("Bulletor.saveContent();");
    }
}
