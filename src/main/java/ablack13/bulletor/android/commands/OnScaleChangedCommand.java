package ablack13.bulletor.android.commands;

/**
 * Tells the page that the zoom changed, so it lays the content out again.
 */
public class OnScaleChangedCommand extends Command {
    public OnScaleChangedCommand() {
        super("Bulletor.onScaleChanged();");
    }
}
