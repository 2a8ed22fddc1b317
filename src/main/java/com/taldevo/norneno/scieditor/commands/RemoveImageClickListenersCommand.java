package com.taldevo.norneno.scieditor.commands;

public class RemoveImageClickListenersCommand extends Command {

    public RemoveImageClickListenersCommand() {

        super("Editor.removeImageClickListeners();");

    }
}
