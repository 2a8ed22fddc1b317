package ablack13.bulletor.android.commands;

/**
 * Starts or stops the page's autosave timer; each autosave answers through onAutosaveContent.
 */
public class AutoSaveCommand extends Command {
    public AutoSaveCommand(boolean enabled) {
        super("Bulletor.autoSave(" + enabled + ");");
    }
}
