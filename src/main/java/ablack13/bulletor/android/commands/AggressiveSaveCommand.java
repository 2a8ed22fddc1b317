package ablack13.bulletor.android.commands;

/**
 * Asks the page for an autosave at once, before the view pauses; the page answers through
 * onAggresiveAutosaveContent.
 */
public class AggressiveSaveCommand extends Command {
    public AggressiveSaveCommand() {
        super("Bulletor.aggressiveSave();");
    }
}
