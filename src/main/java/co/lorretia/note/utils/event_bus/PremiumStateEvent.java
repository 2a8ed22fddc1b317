/*
 * Payload-free event class; receiving an instance is itself the signal.
 */
package co.lorretia.note.utils.event_bus;

public class PremiumStateEvent {
    public PremiumStateEvent() {
    }
}
