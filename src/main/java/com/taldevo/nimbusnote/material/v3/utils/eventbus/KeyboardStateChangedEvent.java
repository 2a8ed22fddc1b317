/*
 * Event carrying a visible flag, where the constructor argument always replaces the false default.
 */
package com.taldevo.nimbusnote.material.v3.utils.eventbus;

@Deprecated
public class KeyboardStateChangedEvent {
    private boolean isVisible = false;

    public KeyboardStateChangedEvent(boolean isVisible) {
        this.isVisible = isVisible;
    }

    public boolean isVisible(){
        return isVisible;
    }
}
