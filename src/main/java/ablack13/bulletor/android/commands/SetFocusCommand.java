/*
 * Script line moving focus to the first element with class nicEdit-main.
 */
package ablack13.bulletor.android.commands;

public class SetFocusCommand extends Command {

    public SetFocusCommand() {
        super("document.getElementsByClassName('nicEdit-main')[0].focus();");
    }
}
