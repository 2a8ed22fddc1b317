package com.taldevo.norneno.scieditor.commands;

public class RedoCommand extends Command {
    public RedoCommand() {
        super("document.execCommand('redo',false,null);");
    }
}
