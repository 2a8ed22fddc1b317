package com.taldevo.norneno.scieditor.commands;

public class UnderlineCommand extends Command {
    public UnderlineCommand() {
        super("document.execCommand('Underline',null);");
    }
}
