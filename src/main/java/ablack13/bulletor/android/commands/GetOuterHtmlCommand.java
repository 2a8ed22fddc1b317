package ablack13.bulletor.android.commands;

/**
 * Asks the page for its whole HTML; the answer comes back through the view's onGetOuterHtml.
 */
public class GetOuterHtmlCommand extends Command {
    public GetOuterHtmlCommand() {
        super("Bulletor.getOuterHtml();");
    }
}
