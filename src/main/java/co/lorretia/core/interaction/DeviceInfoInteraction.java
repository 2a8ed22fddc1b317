/*
 * Declares only screen-class queries and one setter, leaving how each flag is decided to the
 * implementing activity.
 */
package co.lorretia.core.interaction;

/**
 * Screen-size flags of the host activity.
 */
public interface DeviceInfoInteraction {
    boolean isSmartScreen();

    boolean isTablet();

    boolean isLargeScreen();

    boolean isExtraLargeScreen();

    boolean isIgnoreLargeScreen();

    void setIgnoreLargeScreenBehavior(boolean isIgnore);
}
