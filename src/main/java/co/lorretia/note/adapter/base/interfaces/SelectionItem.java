package co.lorretia.note.adapter.base.interfaces;

/**
 * Posted on the bus by a settings screen when it comes to the front: the id of the row that opened
 * it, so the list in the other panel can highlight that row.
 */
public interface SelectionItem {

    String getActivationId();
}
