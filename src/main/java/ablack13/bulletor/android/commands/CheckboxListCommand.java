package ablack13.bulletor.android.commands;

/**
 * Turns the selected lines into a list of checkboxes, or back into plain lines.
 */
public class CheckboxListCommand extends Command {
    public CheckboxListCommand() {
        super("Bulletor.toggleCheckboxList();");
    }
}
