/*
 * Payload-free event class; its type alone carries the message to subscribers.
 */
package co.lorretia.note.utils.event_bus;

public class RefineFiltersChangeEvent {
    public RefineFiltersChangeEvent() {
    }
}
