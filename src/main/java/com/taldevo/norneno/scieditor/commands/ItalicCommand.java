package com.taldevo.norneno.scieditor.commands;

public class ItalicCommand extends Command {
    public ItalicCommand() {
        super("document.execCommand('Italic',null,false);");
    }
}
