package ablack13.bulletor.android.commands;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Puts the note's title, and the hint shown while it is empty, into the page.
 */
public class SetTitleCommand extends Command {
    public SetTitleCommand(String title, String titleHint) {
        super("Bulletor.setTitle(\"" + StringEscapeUtils.escapeJavaScript(title) + "\", \""
                + StringEscapeUtils.escapeJavaScript(titleHint) + "\");");
    }
}
