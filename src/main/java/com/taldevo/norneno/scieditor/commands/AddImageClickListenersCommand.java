package com.taldevo.norneno.scieditor.commands;

public class AddImageClickListenersCommand extends Command {
    public AddImageClickListenersCommand() {
        super("Editor.addImageClickListeners();");
    }
}
