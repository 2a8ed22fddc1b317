package co.lorretia.note.view.fab;

/**
 * The current generation's name for the request to collapse the open FAB menu.
 */
public class CollapseFabMenuEvent extends com.getbase.floatingactionbutton.CollapseFabMenuEvent {
}
