package ablack13.bulletor.android.commands;

import java.io.Serializable;

/**
 * One line of editor script. Serializable, since lists of commands travel in intents.
 */
public class Command implements Serializable {

    private String commandLine;

    public Command() {

    }

    public Command(String commandLine) {
        this.commandLine = commandLine;
    }

    public String getCommandLine() {
        return commandLine;
    }

    protected void setCommandLine(String commandLine) {
        this.commandLine = commandLine;
    }
}
