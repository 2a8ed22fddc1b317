package com.taldevo.norneno.scieditor.commands;

public class Command {

    private String commandLine;

    public Command() {

    }

    public Command(String commandLine) {
        this.commandLine = commandLine;
    }

    public String getCommandLine() {
        return commandLine;
    }

    protected void setCommandLine(String commandLine) {
        this.commandLine = commandLine;
    }
}
