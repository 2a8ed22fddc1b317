package ablack13.bulletor.android.commands;

/**
 * Scrolls to the marked match at the given position among the matches.
 */
public class MarkerMoveToElementCommand extends Command {
    public MarkerMoveToElementCommand(int position) {
        super("Bulletor.markerMoveToElement(" + position + ");");
    }
}
