package ablack13.bulletor.android.commands;

public class MarkerCommand extends Command {
    /**
     * The format panel's highlighter: marks the selection yellow, or clears the mark.
     */
    public MarkerCommand(boolean marked) {
        super("document.execCommand('backColor',false,\"" + (marked ? "#ffea3c" : "transparent") + "\");");
    }

    public MarkerCommand(int color) {
        super("document.execCommand('backColor',false, \"" + String.format("#%06X", (0xFFFFFF & color)) + "\");");

    }

}
