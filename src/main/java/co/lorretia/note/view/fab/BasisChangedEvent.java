package co.lorretia.note.view.fab;

/**
 * The current generation's name for the FAB menu's basis event: visible is true while the menu's
 * dimmed basis is shown.
 */
public class BasisChangedEvent extends com.getbase.floatingactionbutton.BasisChangedEvent {

    public BasisChangedEvent(boolean visible) {
        super(visible);
    }
}
