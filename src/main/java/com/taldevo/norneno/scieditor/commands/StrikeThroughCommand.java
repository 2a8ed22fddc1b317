package com.taldevo.norneno.scieditor.commands;

public class StrikeThroughCommand extends Command {
    public StrikeThroughCommand() {
        super("document.execCommand('StrikeThrough',null,false);");
    }
}
