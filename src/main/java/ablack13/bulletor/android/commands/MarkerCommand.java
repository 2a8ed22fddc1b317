package ablack13.bulletor.android.commands;

public class MarkerCommand extends Command {
    public MarkerCommand(int color) {
        super("document.execCommand('backColor',false, \"" + String.format("#%06X", (0xFFFFFF & color)) + "\");");

    }

}
