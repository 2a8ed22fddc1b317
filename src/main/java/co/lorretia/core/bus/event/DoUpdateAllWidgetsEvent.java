package co.lorretia.core.bus.event;

/**
 * Asks the app to redraw all of its home-screen widgets.
 */
public class DoUpdateAllWidgetsEvent {
}
