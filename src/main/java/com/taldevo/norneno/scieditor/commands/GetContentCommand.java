package com.taldevo.norneno.scieditor.commands;

public class GetContentCommand extends Command {

    public GetContentCommand() {
        super("var htmlContent = Editor.getContent();" +
                "PanelCallback.saveContent(htmlContent);");
    }
}
