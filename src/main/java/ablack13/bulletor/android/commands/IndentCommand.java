/*
 * Builds the page script that indents or outdents the selection.
 */
package ablack13.bulletor.android.commands;

/**
 * Moves the selected lines one step in or out.
 */
public class IndentCommand extends Command {
    public enum TYPE {
        INDENT("indent"),
        OUTDENT("outdent");

        private final String name;

        TYPE(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public IndentCommand(TYPE type) {
        // For INDENT the script is document.execCommand('indent',false,null);
        super("document.execCommand('" + type.getName() + "',false,null);");
    }
}
