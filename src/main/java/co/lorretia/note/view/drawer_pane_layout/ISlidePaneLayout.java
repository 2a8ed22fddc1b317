package co.lorretia.note.view.drawer_pane_layout;

/**
 * The screen that hosts a sliding menu pane or drawer and follows its movement.
 */
public interface ISlidePaneLayout {
    void onPaneExpanded();

    void onPaneCollapsed();

    /**
     * slideOffset runs from 0 (closed) to 1 (open).
     */
    void onPaneSlide(float slideOffset);
}
