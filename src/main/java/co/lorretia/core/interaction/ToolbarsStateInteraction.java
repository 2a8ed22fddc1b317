package co.lorretia.core.interaction;

public interface ToolbarsStateInteraction {
    boolean isToolbarsContainerVisible();

    void hideToolbars();

    void showToolbars();

    /**
     * Shows the toolbars even when they are taken for visible already.
     */
    void forceShowToolbars();
}
