package com.taldevo.norneno.scieditor.commands;

public class BoldCommand extends Command {
    public BoldCommand() {
        super("document.execCommand('Bold',null,false);");
    }
}
