package ablack13.bulletor.android.commands;

/**
 * Fits the note's images to the page width.
 */
public class ResizeImagesCommand extends Command {
    public ResizeImagesCommand() {
        super("Bulletor.resizeImages();");
    }
}
