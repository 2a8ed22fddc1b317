package com.taldevo.nimbusnote.material.v4.interactions;

public interface ToolbarsStateInteraction {
    boolean isToolbarsContainerVisible();

    void hideToolbars();

    void showToolbars();

    /**
     * A separate entry point from showToolbars, kept for forced display.
     */
    void forceShowToolbars();
}
