package ablack13.bulletor.android.commands;

/**
 * While locked the page stops reporting scroll changes.
 */
public class LockScrollNotifyCommand extends Command {
    public LockScrollNotifyCommand(boolean isLocked) {
        super("Bulletor.lockScrollNotify(" + isLocked + ");");
    }
}
