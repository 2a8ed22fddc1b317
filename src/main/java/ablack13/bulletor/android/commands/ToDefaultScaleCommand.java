package ablack13.bulletor.android.commands;

/**
 * Puts the page back at its default zoom.
 */
public class ToDefaultScaleCommand extends Command {
    public ToDefaultScaleCommand() {
        super("Bulletor.toDefaultScale();");
    }
}
