package com.taldevo.norneno.scieditor.commands;

public class UndoCommand extends Command {
    public UndoCommand() {
        super("document.execCommand('undo',false,null);");
    }
}
