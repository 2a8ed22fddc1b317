/*
 * Script line setting the text color as #RRGGBB from the low 24 bits of the color int, e.g.
 * 0xFF2196F3 gives #2196F3.
 */
package ablack13.bulletor.android.commands;

public class TextColorCommand extends Command {

    public TextColorCommand(int color) {
        super("document.execCommand('foreColor',false,\"" + String.format("#%06X", (0xFFFFFF & color)) + "\");");
    }
}
