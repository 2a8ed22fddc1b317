/*
 * Script line reading the editor's HTML and handing it to PanelCallback.saveContent.
 */
package ablack13.bulletor.android.commands;

public class GetContentCommand extends Command {

    public GetContentCommand() {
        super("var htmlContent = Editor.getContent();" +
                "PanelCallback.saveContent(htmlContent);");
    }
}
