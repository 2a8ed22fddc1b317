/*
 * Event object that carries one visibility flag, set in the constructor.
 */
package com.getbase.floatingactionbutton;

public class BasisChangedEvent {

    boolean isVisible;

    public BasisChangedEvent(boolean visible) {
        isVisible = visible;
    }

    public boolean isVisible() {
        return isVisible;
    }
}
