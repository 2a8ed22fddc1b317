/*
 * Marker event with no fields; its type is its only information.
 */
package com.getbase.floatingactionbutton;

public class CollapseFabMenuEvent {
    public CollapseFabMenuEvent() {
    }
}
